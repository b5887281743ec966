package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import mgb.emulator.mfcfactory.Emulator;

public class RegistrationTest {

	@Test
	public void anUnpaidRegistrationLeadsToTheGame() {
		start();
		// 是: the operator refuses the SMS and the failure screen follows
		press(-5);
		assertNull(EmulatorFactory.getEmulator());
		// a soft key before the game has started opens no menu
		press(-5, -6);
		waitFor(() -> showsSprite(0));
		assertTrue(Emulator.run);
	}
}
