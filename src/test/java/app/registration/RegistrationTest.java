package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class RegistrationTest {

	@Test
	public void anUnpaidRegistrationLeadsToTheGame() {
		start();
		// 是: the operator refuses the SMS and the failure screen follows
		press(-5);
		assertNull(EmulatorFactory.getEmulator());
		press(-5);
		waitFor(() -> showsSprite(0));
	}
}
