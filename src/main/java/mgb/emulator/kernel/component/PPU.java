package mgb.emulator.kernel.component;

/**
 * PPU: the registers $2000-$2007, the name-table mirroring and the palettes. Drawing is left to
 * the subclasses (LcdRenderer, FrameRenderer).
 */
public abstract class PPU {

	// the 64-colour NES master palette as RGB
	private static final int[] MASTER_PALETTE = {
		0x666666, 0x002A88, 0x1412A7, 0x3B00A4, 0x5C007E, 0x6E0040, 0x6C0600, 0x561D00,
		0x333500, 0x0B4800, 0x005200, 0x004F08, 0x00404D, 0x000000, 0x000000, 0x000000,
		0xADADAD, 0x155FD9, 0x4240FF, 0x7527FE, 0xA01ACC, 0xB71E7B, 0xB53120, 0x994E00,
		0x6B6D00, 0x388700, 0x0C9300, 0x008F32, 0x007C8D, 0x000000, 0x000000, 0x000000,
		0xFFFEFF, 0x64B0FF, 0x9290FF, 0xC676FF, 0xF36AFF, 0xFE6ECC, 0xFE8170, 0xEA9E22,
		0xBCBE00, 0x88D800, 0x5CE430, 0x45E082, 0x48CDDE, 0x4F4F4F, 0x000000, 0x000000,
		0xFFFEFF, 0xC0DFFF, 0xD3D2FF, 0xE8C8FF, 0xFBC2FF, 0xFEC4EA, 0xFECCC5, 0xF7D8A5,
		0xE4E594, 0xCFEF96, 0xBDF4AB, 0xB3F3CC, 0xB5EBF2, 0xB8B8B8, 0x000000, 0x000000
	};

	/**
	 * For each of the 960 tiles of a name table: {attribute byte offset, bit shift}. Tile 33 (row
	 * 1, column 1) gives {0, 0}; tile 66 (row 2, column 2) gives {0, 6}.
	 */
	public static final int[][] ATTRIBUTEMAP = new int[960][];
	static {
		for (int tile = 0; tile < 960; tile++) {
			int row = tile >> 5, column = tile & 31;
			ATTRIBUTEMAP[tile] = new int[] {((row >> 2) << 3) + (column >> 2), ((row & 2) << 1) | (column & 2)};
		}
	}

	public static int[] screen;
	public static int[][] hVRAMBitmap;
	public static byte[] vram;

	public int regPPUCtrl1, regPPUCtrl2, regPPUStatus;
	// the two writes to $2005
	public int bgHorizontal, bgVertical;
	/**
	 * nameTable[base][x + 4 * y]: vram offset of the name table x across and y down from the base
	 * one, under the cartridge's mirroring; x = 2 wraps to 0.
	 */
	public final int[][] nameTable = new int[4][8];
	public final int[] BGPalette = new int[16], SpritePalette = new int[16];
	public byte[] oam;

	private int vramAddress, oamAddress, readBuffer;
	private boolean secondWrite;

	/**
	 * @param type four-screen adds 2, vertical mirroring adds 1
	 */
	public PPU(byte[] vram, byte[] oam, Object canvas, int type) {
		PPU.vram = vram;
		this.oam = oam;
		for (int base = 0; base < 4; base++)
			for (int i = 0; i < 8; i++) {
				int table = ((base + i) & 1) | ((((base >> 1) + (i >> 2)) & 1) << 1);
				if ((type & 2) == 0)
					table = (type & 1) != 0 ? table & 1 : table >> 1;
				nameTable[base][i] = 0x2000 + (table << 10);
			}
		updatePalettes();
	}

	public abstract void mapSetup();

	public abstract void render(int line);

	public void release() {
		screen = null;
		hVRAMBitmap = null;
	}

	/**
	 * Builds the RGB palettes from vram $3F00-$3F1F. Colour 0 of every palette is the backdrop
	 * $3F00.
	 */
	public final void updatePalettes() {
		for (int i = 0; i < 16; i++) {
			BGPalette[i] = MASTER_PALETTE[vram[0x3F00 + ((i & 3) == 0 ? 0 : i)] & 63];
			SpritePalette[i] = MASTER_PALETTE[vram[0x3F00 + ((i & 3) == 0 ? 0 : 0x10 + i)] & 63];
		}
	}

	// $2000-$3EFF through the mirroring
	private int mirror(int address) {
		return nameTable[0][((address >> 10) & 1) + ((address >> 9) & 4)] + (address & 0x3FF);
	}

	// $3F10, $3F14, $3F18 and $3F1C are $3F00, $3F04, $3F08 and $3F0C
	private static int paletteAddress(int address) {
		return 0x3F00 + ((address & 0x13) == 0x10 ? address & 0x0F : address & 0x1F);
	}

	/**
	 * Reads $2000 + reg.
	 */
	public final int readRegister(int reg) {
		int value = 0;
		switch (reg) {
		case 2:
			// reading clears VBlank and the $2005/$2006 toggle
			value = regPPUStatus;
			regPPUStatus &= 0x7F;
			secondWrite = false;
			break;
		case 4:
			value = oam[oamAddress] & 255;
			break;
		case 7:
			// the read is buffered, except for the palettes; the buffer then takes the name table
			// byte below them
			int address = vramAddress & 0x3FFF;
			value = readBuffer;
			readBuffer = vram[address < 0x2000 ? address : mirror(address)] & 255;
			if (address >= 0x3F00)
				value = vram[paletteAddress(address)] & 255;
			vramAddress += (regPPUCtrl1 & 4) != 0 ? 32 : 1;
			break;
		}
		return value;
	}

	/**
	 * Writes $2000 + reg.
	 */
	public final void writeRegister(int reg, int value) {
		switch (reg) {
		case 0:
			regPPUCtrl1 = value;
			break;
		case 1:
			regPPUCtrl2 = value;
			break;
		case 3:
			oamAddress = value;
			break;
		case 4:
			oam[oamAddress] = (byte) value;
			oamAddress = (oamAddress + 1) & 255;
			break;
		case 5:
			if (secondWrite)
				bgVertical = value;
			else
				bgHorizontal = value;
			secondWrite = !secondWrite;
			break;
		case 6:
			vramAddress = secondWrite ? (vramAddress & 0xFF00) | value : ((value & 0x3F) << 8) | (vramAddress & 0xFF);
			secondWrite = !secondWrite;
			break;
		case 7:
			// the CHR below $2000 is ROM
			int address = vramAddress & 0x3FFF;
			if (address >= 0x3F00) {
				vram[paletteAddress(address)] = (byte) (value & 63);
				updatePalettes();
			} else if (address >= 0x2000)
				vram[mirror(address)] = (byte) value;
			vramAddress += (regPPUCtrl1 & 4) != 0 ? 32 : 1;
			break;
		}
	}

	/**
	 * The registers into a saved state at pool[at], 8 bytes.
	 */
	public final void saveRegisters(byte[] pool, int at) {
		int[] registers = {regPPUCtrl1, regPPUCtrl2, bgHorizontal, bgVertical, vramAddress, vramAddress >> 8, readBuffer, oamAddress};
		for (int i = 0; i < 8; i++)
			pool[at + i] = (byte) registers[i];
	}

	/**
	 * The registers back from a saved state; the palettes are derived again from vram.
	 */
	public final void loadRegisters(byte[] pool, int at) {
		regPPUCtrl1 = pool[at] & 255;
		regPPUCtrl2 = pool[at + 1] & 255;
		bgHorizontal = pool[at + 2] & 255;
		bgVertical = pool[at + 3] & 255;
		vramAddress = (pool[at + 4] & 255) | (pool[at + 5] & 255) << 8;
		readBuffer = pool[at + 6] & 255;
		oamAddress = pool[at + 7] & 255;
		updatePalettes();
	}
}
