/*
 * Checks the MIDlet lifecycle: pauseApp must stop the emulation and leave its thread idle,
 * startApp must resume it, and destroyApp must release the emulator memory.
 */
package app.registration;

import static org.junit.Assert.*;

import org.junit.Test;

import mgb.emulator.mfcfactory.Emulator;
import mgb.emulator.midlet20.MFCMIDlet;

public class LifeCycleTest {

	@Test
	public void pauseAppPausesStartAppResumesAndDestroyAppStops() throws Exception {
		Phone.play();
		MFCMIDlet.instance.pauseApp();
		assertFalse(Emulator.run);
		assertTrue(Emulator.idle);
		MFCMIDlet.instance.startApp();
		assertTrue(Emulator.run);
		MFCMIDlet.instance.destroyApp(true);
		assertNull(Emulator.mem);
	}
}
