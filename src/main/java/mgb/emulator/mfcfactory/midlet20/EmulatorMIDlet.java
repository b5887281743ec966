/*
 * Loads an iNES ROM from a bundled resource into the shared memory arrays, then builds the
 * renderer and the three save slots so the base class can start the CPU. PRG pages are placed from
 * address 0x8000 upward, and one CHR page fills the start of vram.
 */
package mgb.emulator.mfcfactory.midlet20;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

import app.registration.DeviceConfig;
import app.registration.FrameRenderer;
import app.registration.LcdRenderer;
import app.registration.RecordReader;
import app.registration.RecordWriter;
import app.registration.TouchControls;

import mgb.emulator.kernel.component.NMOS6502;
import mgb.emulator.mfcfactory.Emulator;

public class EmulatorMIDlet extends Emulator {

	/**
	 * Read a Chunk or the whole Rom
	 * 
	 * @param reader
	 * @param buffer
	 * @param offset
	 * @param len
	 */
	private static void readChunk(DataInputStream reader, byte[] buffer,
			int offset, int len) {

		// A zero length reads nothing. Read errors are printed and then ignored, and memory is
		// collected after every chunk.
		if (len > 0) {

			try {
				reader.readFully(buffer, offset, len);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		System.gc();
	}

	/**
	 * Load an iNES-ROM from a resource
	 * 
	 * @param romName
	 */
	public boolean loadRom(String romName) {

		DataInputStream rom = null;

		Runtime.getRuntime().gc();

		try {

			rom = new DataInputStream(getClass().getResourceAsStream(romName));

			byte[] header = new byte[16];

			// INES
			rom.readFully(header, 0, 16);

			if (!Emulator.parseRomHeader(header)) {

				// Allgemeiner Fehler
				return false;
			}

			// With fewer than two PRG pages memory is 64 KB; otherwise it is 32 KB plus the pages,
			// so 8 pages give 0x8000 + 8 × 0x4000 = 0x28000 bytes.
			mem = new byte[PRGROMPageCnt < 2 ? 0x10000 : 0x8000 + PRGROMPageCnt
					* ROMBANK_LENGTH];

			vram = new byte[0x4000]; // vide8k shadowRAM 8k rom
			sprram = new byte[256];

			// read PRGROM pages
			for (int i = 0; i < PRGROMPageCnt; i++)
				readChunk(rom, mem, Emulator.ROMBANK_LENGTH * i + 0x8000,
						ROMBANK_LENGTH);

			// A single 16 KB page is copied to 0xC000, so both upper banks hold the same code.
			if (PRGROMPageCnt < 2)
				System.arraycopy(mem, 0x8000, mem, 0xC000, ROMBANK_LENGTH);

			// read CHROM pages
			readChunk(rom, vram, 0, VROMBANK_LENGTH);

			Displayable canvas = (GameCanvas) lcdHandle;
			touchControls = new TouchControls();
			
			rom.close();

			Runtime.getRuntime().gc();

			// Screens wider than 220 pixels get FrameRenderer and the rest get LcdRenderer. The
			// mode runs from 0 to 3, adding 2 for four-screen and 1 for vertical mirroring.
			if (canvas.getWidth() > 220)
				ppu = new FrameRenderer(vram, sprram, Emulator.lcdHandle,
						(fourScreen ? 2 : 0) + (horizontalMirror ? 0 : 1));
			else {

				ppu = new LcdRenderer(vram, sprram, Emulator.lcdHandle,
						(fourScreen ? 2 : 0) + (horizontalMirror ? 0 : 1));
			}

			// Slots 0 to 2 map to the stores MFC_RECORD1 to MFC_RECORD3.
			for (int q = 0; q < 3; q++) {
				saveStores[q] = new RecordWriter("MFC_RECORD" + (1 + q));
				loadStores[q] = new RecordReader("MFC_RECORD" + (1 + q));
			}

			NMOS6502.SKIPFRAME = DeviceConfig.skipFrame;

			return true;
		} catch (Exception e) {

			return false;
		} finally {

			// Also closes the ROM when the header is refused or reading fails.
			try {
				if (rom != null)
					rom.close();
			} catch (IOException e) {
			}
		}
	}

	public void stop() {

		super.stop();
	}
}
