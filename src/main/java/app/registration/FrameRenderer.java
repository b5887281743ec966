package app.registration;

import javax.microedition.lcdui.Graphics;

import mgb.emulator.kernel.component.PPU;

public final class FrameRenderer extends PPU {
	// Output rows are 272 ints wide: an 8-int margin, the 256 pixels and an 8-int margin. Line n
	// starts at n * 272, and pixel x of the line is at n * 272 + 8 + x.
	private static final int STRIDE = 272;
	private MainCanvas canvas;
	private Graphics graphics;

//	============================================
//	Constructor
//	============================================
	public FrameRenderer(byte[] vram, byte[] oam, Object canvas, int type) {
		super(vram, oam, canvas, type);
		this.canvas = (MainCanvas)canvas;
		this.graphics = this.canvas.getGraphics();
	}

	// ============================================
	// VRAMBitmap initialize
	// ============================================
	public final void mapSetup() {
		// lines 0 to 231
		screen = new int[STRIDE * 232];
		hVRAMBitmap = new int[512][64];
		for (int i = 0; i < 512; i++) {
			final int[] bitmapPixels = hVRAMBitmap[i];
			// Each tile takes 16 bytes: the low bit plane is at +0 and the high plane at +8. Bit 7
			// is column 0, and each value is 0 to 3.
			for (int p = 0; p < 64; p++) {
				final int vramLine = i << 4 | p >> 3;
				final int shift = 7 - (p & 7);
				bitmapPixels[p] = (vram[vramLine] >> shift & 1) | (vram[vramLine + 8] >> shift & 1) << 1;
			}
		}
	}

	// ============================================
    // render screen
    // ============================================
	public final void render(int line) {
		// Works only on the last scanline of each 8-line tile row, and only while bit 0x8 is set.
		// It then draws the whole row starting at line - 7.
		if ((line & 7) == 7 && (regPPUCtrl2 & 0x8) > 0) {
			line -= 7;
			final int ppuControl1 = regPPUCtrl1;
			int scrollY = bgVertical % 240 + line;
			// Scrolling past 240 lines moves the name table index by 4.
			final int nameIndex = (scrollY / 240) << 2;
			scrollY %= 240;
			int scrollX = bgHorizontal & 0xFF;
			final int baseName = scrollY >>> 3 << 5;
			final int[] nameMap = nameTable[ppuControl1 & 3];
			int vNTable = nameMap[nameIndex];
			int vATable = vNTable + 0x3C0;
			final byte[] vram = this.vram;
			final int[] screen = FrameRenderer.screen;
			final int patternAddr = (ppuControl1 & 0x10) << 4;
			final int[] bgPalette = BGPalette;
			final int[][] vramBitmap = hVRAMBitmap;
			// The first tile starts up to 7 pixels into the left margin, so 33 tiles fill the
			// 256 pixels.
			int start = line * STRIDE + 8 - (scrollX & 7);
			int before = -1;
			for (int p = 0; p < 33; p++) {
				final int tile = baseName + (scrollX & 255) / 8;
				final int[] attribute = ATTRIBUTEMAP[tile];
				// The 2-bit attribute sits above the tile number, so a cell is reused only when
				// both match the tile just before.
				final int nameNum = (vram[vNTable + tile] & 255) | (vram[vATable + attribute[0]] >> attribute[1] & 3) << 8;
				int ofs = start;
				if (nameNum == before) {
					for (int r = 0; r < 8; r++) {
						System.arraycopy(screen, ofs - 8, screen, ofs, 8);
						ofs += STRIDE;
					}
				} else {
					// The attribute above the 2-bit pixel gives a palette index from 0 to 15.
					final int atNum = nameNum >> 8 << 2;
					final int[] nameBmap = vramBitmap[(nameNum & 255) + patternAddr];
					for (int pixel = 0; pixel < 64; pixel += 8) {
						for (int c = 0; c < 8; c++) {
							screen[ofs + c] = bgPalette[nameBmap[pixel + c] | atNum];
						}
						ofs += STRIDE;
					}
				}
				before = nameNum;
				scrollX += 8;
				start += 8;
				// The tile column wraps through scrollX & 255, and drawing continues from the next
				// name table.
				if (scrollX >= 256) {
					vNTable = nameMap[nameIndex + 1];
					vATable = vNTable + 0x3C0;
				}
			}
			if (line == 224) {
				if ((regPPUCtrl2 & 0x10) > 0) {
					drawSprites();
				}
				// Lines 8 to 231, centred on the canvas. The host's drawRGB does not clip, so a
				// canvas narrower than 256 takes the middle columns.
				final int left = (canvas.getWidth() - 256) / 2;
				graphics.drawRGB(screen, 8 * STRIDE + 8 - (left < 0 ? left : 0), STRIDE, left < 0 ? 0 : left, 0,
						left < 0 ? canvas.getWidth() : 256, 224, false);
				canvas.flushGraphics();
			}
		}
	}

	// ============================================
	// draw sprites
	// ============================================
	private void drawSprites() {
		final int ppuControl = regPPUCtrl1;
		final byte[] map = oam;
		final int spriteHeight = (ppuControl & 32) > 0 ? 16 : 8;
		final int[] screen = FrameRenderer.screen;
		final int[] spritePali = SpritePalette;
		final int color = BGPalette[0];
		// OAM entries are 4 bytes: y, tile, attributes, x. The last entry is drawn first, so
		// entry 0 ends on top.
		for (int i = 0xFC; i >= 0; i -= 4) {
			final int py = map[i] & 255;
			// The margins hold any x from 0 to 255, and the sprite must end by line 231.
			if (py > 8 && py + spriteHeight <= 232) {
				final int picNum = map[i + 1] & 0xFF;
				final int attr = map[i + 2];
				final int palNum = (attr & 0x3) << 2;
				final boolean priority = (attr & 0x20) > 0;
				final boolean reverseX = (attr & 0x40) > 0;
				// The byte is sign-extended, so a negative value means bit 7 (vertical flip) is
				// set.
				final boolean reverseY = attr < 0;
				// In 8x16 mode, an odd tile number selects the second bank of 256 and clears its
				// low bit. The bottom half is the next tile.
				final int bank = spriteHeight == 16 ? (picNum & 1) << 8 | picNum & 0xFE : picNum + ((ppuControl & 8) << 5);
				int ofs = py * STRIDE + 8 + (map[i + 3] & 255);
				for (int y = 0; y < spriteHeight; y++) {
					// A vertical flip turns the whole sprite over, so in 8x16 the halves swap.
					final int ty = reverseY ? spriteHeight - 1 - y : y;
					final int[] bitmap = hVRAMBitmap[bank + (ty >> 3)];
					final int pt = (ty & 7) << 3;
					for (int c = 0; c < 8; c++) {
						final int buf2 = spritePali[bitmap[pt + (reverseX ? 7 - c : c)] | palNum];
						// A sprite behind the background shows only where the backdrop color
						// remains. A front sprite skips pixels that resolve to that color.
						if (priority ? screen[ofs + c] == color : buf2 != color) {
							screen[ofs + c] = buf2;
						}
					}
					ofs += STRIDE;
				}
			}
		}
	}

}
