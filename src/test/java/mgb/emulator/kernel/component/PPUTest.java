/*
 * Drives PPU through its registers: 6 takes an address, high then low, 7 reads or writes data
 * there, 5 takes scroll and 2 returns status.
 */
package mgb.emulator.kernel.component;

import static org.junit.Assert.*;

import org.junit.Test;

public class PPUTest {

	/**
	 * The type selects the name-table mirroring; mapSetup and render are emptied so only register
	 * and memory logic runs.
	 */
	static PPU ppu(int type) {
		return new PPU(new byte[0x4000], new byte[256], null, type) {
			public void mapSetup() {
			}

			public void render(int line) {
			}
		};
	}

	private static void write(PPU ppu, int address, int value) {
		ppu.writeRegister(6, address >> 8);
		ppu.writeRegister(6, address & 255);
		ppu.writeRegister(7, value);
	}

	@Test
	public void nameTablesFollowTheMirroring() {
		PPU horizontal = ppu(0);
		// PPU.vram is static and shared by all three instances, so distinct values keep one
		// instance's write from passing another's check.
		write(horizontal, 0x2405, 7);
		assertEquals(7, PPU.vram[0x2005]);
		assertEquals(0x2000, horizontal.nameTable[0][1]);
		assertEquals(0x2400, horizontal.nameTable[0][4]);
		PPU vertical = ppu(1);
		write(vertical, 0x2805, 8);
		assertEquals(8, PPU.vram[0x2005]);
		assertEquals(0x2400, vertical.nameTable[0][1]);
		// x = 2 wraps back to the base table
		assertEquals(0x2400, vertical.nameTable[1][2]);
		assertEquals(0x2000, vertical.nameTable[1][5]);
		PPU fourScreen = ppu(2);
		write(fourScreen, 0x2C05, 9);
		assertEquals(9, PPU.vram[0x2C05]);
		assertEquals(0x2C00, fourScreen.nameTable[1][4]);
	}

	@Test
	public void readingStatusClearsVBlankAndTheToggle() {
		PPU ppu = ppu(0);
		ppu.regPPUStatus = 0xC0;
		ppu.writeRegister(5, 3);
		assertEquals(0xC0, ppu.readRegister(2));
		assertEquals(0x40, ppu.regPPUStatus);
		// The status read reset the toggle, so 9 is taken as a first, horizontal write rather than
		// the vertical one.
		ppu.writeRegister(5, 9);
		assertEquals(9, ppu.bgHorizontal);
		assertEquals(0, ppu.bgVertical);
	}

	@Test
	public void dataReadsAreBufferedButPalettesAreNot() {
		PPU ppu = ppu(0);
		write(ppu, 0x2000, 0x11);
		ppu.writeRegister(7, 0x22);
		ppu.writeRegister(6, 0x20);
		ppu.writeRegister(6, 0x00);
		// The first read returns the buffer, still 0, and loads $11; each later read lags one
		// address behind.
		assertEquals(0, ppu.readRegister(7));
		assertEquals(0x11, ppu.readRegister(7));
		assertEquals(0x22, ppu.readRegister(7));
		// $3F10 is the backdrop $3F00, shared by every palette
		write(ppu, 0x3F10, 0x21);
		write(ppu, 0x3F05, 0x16);
		assertEquals(0x21, PPU.vram[0x3F00]);
		assertEquals(ppu.BGPalette[0], ppu.SpritePalette[0]);
		assertEquals(ppu.BGPalette[0], ppu.BGPalette[4]);
		assertNotEquals(ppu.BGPalette[0], ppu.BGPalette[5]);
		ppu.writeRegister(6, 0x3F);
		ppu.writeRegister(6, 0x00);
		// Palette reads skip the buffer, so $21 comes back on the first read.
		assertEquals(0x21, ppu.readRegister(7));
	}
}
