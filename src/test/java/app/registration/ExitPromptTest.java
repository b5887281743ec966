/*
 * Checks the exit prompt. Key -7 opens it and pauses the game, and -5 on the default 否 resumes.
 * Pressing -3 before -5 ends the MIDlet.
 */
package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import mgb.emulator.mfcfactory.Emulator;
import mgb.emulator.midlet20.MFCMIDlet;

public class ExitPromptTest {

	@Test
	public void noResumesAndYesEndsTheMIDlet() {
		play();
		// the prompt opens on 否
		press(-7);
		assertFalse(Emulator.run);
		press(-5);
		assertTrue(Emulator.run);
		press(-7, -3, -5);
		assertNotSame(MFCMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
