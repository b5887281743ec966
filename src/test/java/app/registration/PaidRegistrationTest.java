package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

import mgb.emulator.midlet20.MFCMIDlet;

public class PaidRegistrationTest {

	@Test
	public void aPaidRegistrationEndsTheMIDlet() {
		start();
		Connection.accepting = true;
		// 否, then back to 是 and confirmed with the left soft key
		press(-2, -1, -6);
		assertEquals("sms://10668888 MFC REG\n", Connection.sent.toString());
		assertNotSame(MFCMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		assertNull(EmulatorFactory.getEmulator());
	}
}
