package mgb.emulator.mfcfactory;

import static org.junit.Assert.*;

import org.junit.Test;

import app.registration.EmulatorFactory;

public class RomHeaderTest {

	@Test
	public void aBadRomIsRefusedAndTheEmulatorDoesNotStart() {
		byte[] header = {'N', 'E', 'S', 0x1A, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		assertTrue(Emulator.parseRomHeader(header));
		assertFalse(Emulator.horizontalMirror);
		header[3] = 0;
		assertFalse(Emulator.parseRomHeader(header));
		assertFalse(Emulator.parseRomHeader(new byte[] {'N', 'E', 'S', 0x1A}));
		// a resource that is no iNES ROM, from an emulator whose type and mode are built at run time
		Emulator emulator = EmulatorFactory.createEmulator(new String("mfc"), new String("midlet20"), null);
		assertFalse(emulator.loadRom("/logo.png"));
		assertNull(Emulator.cpu);
		// no slot has a store, so none has a time
		assertEquals(-1, emulator.statusTime(0));
	}
}
