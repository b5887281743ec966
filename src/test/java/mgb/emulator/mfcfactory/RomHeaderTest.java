package mgb.emulator.mfcfactory;

import static org.junit.Assert.*;

import org.junit.Test;

import mgb.emulator.mfcfactory.midlet20.EmulatorMIDlet;

public class RomHeaderTest {

	@Test
	public void aBadRomIsRefusedAndTheEmulatorDoesNotStart() {
		byte[] header = {'N', 'E', 'S', 0x1A, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		assertTrue(Emulator.parseRomHeader(header));
		assertFalse(Emulator.horizontalMirror);
		header[3] = 0;
		assertFalse(Emulator.parseRomHeader(header));
		assertFalse(Emulator.parseRomHeader(new byte[] {'N', 'E', 'S', 0x1A}));
		// a resource that is no iNES ROM
		assertFalse(new EmulatorMIDlet().loadRom("/logo.png"));
		assertNull(Emulator.cpu);
	}
}
