/*
 * Holds the emulated console's state in static fields and controls the CPU thread that runs it.
 * parseRomHeader fills the ROM fields from a 16-byte iNES header, and subclasses load the ROM into
 * mem and vram. start then creates or resets the CPU thread. The volatile run flag asks the CPU
 * thread to run, while idle reports that it has stopped, so pause must return before statusSave,
 * statusTime or statusLoad do anything. Save slots hold the play time plus memory snapshots in a
 * fixed layout that is read back in the same order.
 */
package mgb.emulator.mfcfactory;

import app.registration.RecordReader;
import app.registration.RecordWriter;
import app.registration.TouchControls;

import mgb.emulator.kernel.component.Joypad;
import mgb.emulator.kernel.component.NMOS6502;
import mgb.emulator.kernel.component.PPU;

/**
 * Emulator is the base for all emulator-classes
 * 
 */
public abstract class Emulator {

	/**
	 * Sizes of one PRG-ROM page (16 KB) and one CHR-ROM page (8 KB) in the iNES file.
	 */
	public static final int ROMBANK_LENGTH = 0x4000, // 16k
			VROMBANK_LENGTH = 0x2000; // 8k

	public static byte[] mem; /* nes memory */
	public static byte[] sprram; /* sprite ram space */
	public static byte[] vram; /* video ram space */

	// ROMHeader-Infos
	public static int PRGROMPageCnt, CHRROMPageCnt, MapperType;
	public static boolean horizontalMirror, fourScreen;

	/**
	 * Volatile because more than one thread uses them: pause clears run and then polls idle until
	 * it turns true.
	 */
	public static volatile boolean run, // "run" is true when the system must be running
			idle; // "idle" is true when the processor is not running

	public static Object lcdHandle; /*
									 * handle for the
									 * microedition.game.GameCanvas-class
									 */

	public static NMOS6502 cpu; // 6502-emulation
	public static PPU ppu; // picture processing unit

	// Datespeicher
	public static RecordReader[] loadStores;
	public static RecordWriter[] saveStores;

	/**
	 * Play time is the whole seconds banked at each pause plus the session running since
	 * sessionStartMillis.
	 */
	private static long sessionStartMillis, playSeconds;
	private static byte[] timeBuffer;

	public static TouchControls touchControls;

	public Emulator() {

		// Starts in a stopped state with one joypad byte for each key index 0 to 7 and three save
		// and load slots, which stay empty until a subclass fills them.
		run = false;
		idle = true;
		Joypad.joypCash = new byte[8];
		timeBuffer = new byte[3];
		saveStores = new RecordWriter[3];
		loadStores = new RecordReader[3];
	}

	public abstract boolean loadRom(String romName);

	/**
	 * Parse the first 16 Bytes of a iNes-ROMFile to get Information about the
	 * ROM
	 */
	public static boolean parseRomHeader(byte[] header) {

		if (header == null)
			return false;
		if (header.length < 16)
			return false;

		// Bytes 0 to 3 must be N, E, S and 0x1A, or the header is refused and no field changes.
		String nes = "" + (char) header[0] + (char) header[1]
				+ (char) header[2];
		if (!nes.equals("NES"))
			return false;

		if (header[3] != 0x1a)
			return false;

		PRGROMPageCnt = header[4];
		CHRROMPageCnt = header[5];
		// A clear bit 0 of byte 6 means horizontal mirroring, and a set bit 3 means four-screen.
		horizontalMirror = (header[6] & 1) == 0;
		fourScreen = (header[6] & 8) > 0;

		// byte 7 should be 0 on normal roms; clear it on malformed headers
		if ((header[7] & 15) > 2 || (header[7] >= 16 && header[9] != 0))
			header[7] = 0;

		// The mapper number takes its low nibble from the top of byte 6 and its high nibble from
		// the top of byte 7; for example, byte 6 = 0x21 and byte 7 = 0x10 give 2 + 0x10 = 18.
		MapperType = ((header[6] & 0xFF) >>> 4) + (header[7] & 0xF0);

		// small roms with a single CHR page are treated as NROM
		if ((MapperType != 0) && (PRGROMPageCnt <= 2) && (CHRROMPageCnt == 1))
			MapperType = 0;

		return true;
	}

	public void setLCDHandle(Object handle) {

		Emulator.lcdHandle = handle;
	}

	public void start() {

		// The first start creates the CPU and runs it on its own thread, one step above normal
		// priority; later calls only reset it and set run again.
		if (cpu == null) {

			cpu = new NMOS6502();
			run = true;
			idle = false;

			cpu.reset();

			Thread threadCPU = new Thread(cpu);
			threadCPU.setPriority(Thread.NORM_PRIORITY + 1);
			threadCPU.start();

		} else {

			cpu.reset();
			resume();
		}

		// Play time restarts at zero after every start, including a restart.
		sessionStartMillis = System.currentTimeMillis();
		playSeconds = 0;
	}

	public void pause() {

		run = false;

		// Banks the seconds since the last resume before waiting, then blocks in 50 ms steps until
		// the CPU thread reports idle.
		playSeconds += (System.currentTimeMillis() - sessionStartMillis) / 1000L;

		while (!idle) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

	}

	public void resume() {

		run = true;

		sessionStartMillis = System.currentTimeMillis();
	}

	public void stop() {

		if (cpu != null)
			cpu.stop();

		mem = null;
		sprram = null;
		vram = null;
		loadStores = null;
		saveStores = null;
		timeBuffer = null;

		if (ppu != null) {

			ppu.release();
		}
	}

	public int statusSave(int index) {

		// Works only while paused; otherwise nothing is written and the current play time is
		// returned.
		if (!run && idle) {

			// Raises dump and waits for it to be cleared before memory is copied.
			cpu.dump = true;
			while (cpu.dump) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			if (saveStores != null && saveStores[index] != null) {

				// Time is stored as seconds, minutes and hours; for example, 3725 s becomes 5, 2,
				// 1.
				timeBuffer[0] = (byte) (playSeconds % 60);
				timeBuffer[1] = (byte) (playSeconds / 60 % 60);
				timeBuffer[2] = (byte) (playSeconds / 3600);

				// Slot layout, in order: 3 time bytes, mem 0 to 0x5FFF, vram 0x2000 to 0x3FFF, 256
				// bytes of sprite RAM and 0x30 register bytes. statusLoad reads them back in the
				// same order.
				saveStores[index].reset();
				saveStores[index].write(timeBuffer, 0, timeBuffer.length);
				saveStores[index].write(mem, 0, 0x6000);
				saveStores[index].write(vram, 0x2000, 0x2000);
				saveStores[index].write(sprram, 0, 0x100);
				saveStores[index].write(cpu.regPool, 0, 0x30);
			}
		}

		return (int) playSeconds;
	}

	public int statusTime(int index) {

		int rtn = -1;
		if (!run && idle) {

			if (loadStores != null && loadStores[index] != null) {

				loadStores[index].rewind();

				if (loadStores[index].read(timeBuffer, 0, timeBuffer.length) > 0) {

					// Returns the saved play time in seconds, or -1 when the emulator is not
					// paused or the slot is missing or empty; the hours byte is masked so it reads
					// as 0 to 255.
					rtn = timeBuffer[0] + timeBuffer[1] * 60 + (timeBuffer[2] & 255) * 3600;
				}
			}
		}

		return rtn;
	}

	public int statusLoad(int index) {

		if (!run && idle && loadStores != null && loadStores[index] != null) {

			loadStores[index].rewind();

			if (loadStores[index].read(timeBuffer, 0, timeBuffer.length) > 0) {

				loadStores[index].read(mem, 0, 0x6000);
				loadStores[index].read(vram, 0x2000, 0x2000);
				loadStores[index].read(sprram, 0, 0x100);
				loadStores[index].read(cpu.regPool, 0, 0x30);

				playSeconds = timeBuffer[0] + timeBuffer[1] * 60 + (timeBuffer[2] & 255)
						* 3600;
			}

			// The reset flag is raised even when the slot held no data, and the call blocks until
			// it is cleared.
			cpu.reset = true;
			while (cpu.reset) {

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			return (int) playSeconds;
		}

		return -1;
	}

	public boolean isRunning() {

		// Reports the idle flag, not the run request, so it stays true until idle is set.
		if (!idle)
			return true;
		else
			return false;
	}

	public byte[] getCart() {

		return null;
	}

	public void reset() {

		if (cpu != null)
			cpu.reset();
	}

	public void joypPress(int keyIndex) {

		// Press and release values differ only in bit 0, and keyIndex must be 0 to 7 to fit
		// joypCash.
		Joypad.joypCash[keyIndex] = 0x41; // FIX ME: don't use a literal here
	}

	public void joypRelease(int keyIndex) {

		Joypad.joypCash[keyIndex] = 0x40; // FIX ME: don't use a literal here
	}
}
