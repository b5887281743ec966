package app.registration;

import javax.microedition.lcdui.Graphics;

import mgb.emulator.kernel.component.PPU;

public final class LcdRenderer extends PPU {
	private MainCanvas canvas;
	private Graphics graphics;
	// tile numbers drawn in the current row, one per column
	private static int[] rowTiles;
	/**
	 * Offset in screen where each of the 240 source lines starts its output row.
	 */
	private static int[] lineOffsets;

//	============================================
//	Constructor
//	============================================
	public LcdRenderer(byte[] vram, byte[] oam, Object canvas, int type) {
		super(vram, oam, canvas, type);
		this.canvas = (MainCanvas)canvas;
		this.graphics = this.canvas.getGraphics();
		lineOffsets = new int[240];
		lineOffsets[0] = 0;
		// every fourth line is dropped, so it shares the offset of the line before
		for (int i = 1; i < 240; i++) {
			lineOffsets[i] = (i & 3) == 1 ? lineOffsets[i - 1] : lineOffsets[i - 1] + 186;
		}
	}

	// ============================================
	// VRAMBitmap initialize
	// ============================================
	public final void mapSetup() {
		// Must run before render, which indexes all three arrays.
		screen = new int[32370];
		hVRAMBitmap = new int[512][36];
		rowTiles = new int[32];
		for (int i = 0; i < 512; i++) {
			decodeTile(i);
		}
	}

	// decodes an 8x8 tile into a 6x6 bitmap, skipping every fourth row and column
	private static void decodeTile(int index) {
		int[] bitmapPixels = hVRAMBitmap[index];
		// Each tile takes 16 bytes: plane 0 in bytes 0-7 and plane 1 in bytes 8-15.
		int vramLine = index << 4;
		int pixelLine = 0;
		for (int line = 0; line < 8; line++) {
			int lowPlane = vram[vramLine];
			int highPlane = vram[vramLine + 8];
			vramLine++;
			// Tile rows 1 and 5 are dropped, so the eight rows fill pixelLine 0 to 5.
			if ((line & 3) != 1) {
				// Bit 0 is the rightmost pixel, so columns fill from 5 down to 0, and bits 1 and 5
				// are dropped.
				int xToChange = 5;
				for (int px = 0; px < 8; px++) {
					if ((px & 3) != 1) {
						// Gives a 2-bit colour index from 0 to 3; the palette bits are OR-ed in
						// when drawing.
						bitmapPixels[pixelLine * 6 + xToChange--] = (lowPlane & 0x01) + ((highPlane & 0x01) << 1);
					}
					lowPlane >>= 1;
					highPlane >>= 1;
				}
				pixelLine++;
			}
		}
	}

	// ============================================
    // render screen
    // ============================================
	public final void render(int line) {
		// Works only on the last line of each 8-line tile row with background bit 3 set, then
		// steps back to that row's first line.
		if ((line & 7) == 7 && (regPPUCtrl2 & 0x8) > 0) {
			line -= 7;
			final int ppuControl1 = regPPUCtrl1;
			int scrollY = bgVertical % 240 + line;
			// When scrollY reaches 240 or more, 4 is added to the nameMap index, which selects the
			// name table below.
			final int nameIndex = (bgHorizontal >>> 8) + ((scrollY / 240) << 2);
			scrollY %= 240;
			int scrollX = bgHorizontal & 0xFF;
			final int baseName = scrollY >>> 3 << 5;
			final int[] nameMap = nameTable[ppuControl1 & 3];
			int vNTable = nameMap[nameIndex];
			// Attribute bytes follow the 0x3C0-byte tile area of each name table.
			int vATable = vNTable + 0x3C0;
			final byte[] vram = this.vram;
			final int[] screen = LcdRenderer.screen;
			final int scanline = lineOffsets[line];
			// Bit 4 selects the upper 256 decoded tiles: 0x10 << 4 = 256.
			final int patternAddr = (ppuControl1 & 0x10) << 4;
			final int[] bgPalette = BGPalette;
			final int[][] vramBitmap = hVRAMBitmap;
			final int[] rowTile = rowTiles;
			int x = 8 - (scrollX & 7);
			// The count of dropped columns is subtracted. Example: scrollX & 7 = 3 gives x = 5 and
			// start = scanline + 3; a scroll of 0 gives scanline + 6.
			int start = scanline + x - ((x + 3) >> 2);
			// 31 tiles of 6 columns fill the 186-column stride.
			for (int p = 0; p < 31; p++) {
				final int tile = baseName + (scrollX & 255) / 8;
				final int[] attribute = ATTRIBUTEMAP[tile];
				int nameNum = vram[vNTable + tile] & 255;
				rowTile[p] = nameNum;
				int ofs = start;
				// A tile number equal to the one just drawn reuses the 6x6 block 6 columns to the
				// left, one row at a time.
				if (p > 0 &&  (nameNum == rowTile[p - 1])) {
					// just before tile
					for (int i = 0; i < 6; i++) {
						System.arraycopy(screen, ofs - 6, screen, ofs, 6);
						ofs += 186;
					}
				} else if (p > 1 && nameNum == rowTile[p - 2]) {
					// 2before tile
					for (int i = 0; i < 6; i++) {
						System.arraycopy(screen, ofs - 6 * 2, screen, ofs, 6);
						ofs += 186;
					}
				} else {
					// ATTRIBUTEMAP gives the byte offset and bit shift; the 2-bit result fills
					// bits 2-3 of the palette index.
					int atNum = vram[vATable + attribute[0]] >> attribute[1] & 3;
					final int[] nameBmap = vramBitmap[nameNum + patternAddr];
					int pixel = 0;
					for (int r = 0; r < 6; r++) {
						for (int c = 0; c < 6; c++) {
							screen[ofs + c] = bgPalette[nameBmap[pixel + c] | atNum << 2];
						}
						pixel += 6;
						ofs += 186;
					}
				}
				scrollX += 8;
				start += 6;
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
				// Offset 1126 is 6 × 186 + 10, so the first six output rows and the ten leftmost
				// columns are skipped; the host's drawRGB does not clip.
				graphics.drawRGB(screen, 1126, 186, 0, 0, 176, 168, false);
				canvas.flushGraphics(0, 0, 176, 168);
			}
		}
	}

	// ============================================
	// draw sprites
	// ============================================
	private void drawSprites() {
		final int ppuControl = regPPUCtrl1;
		final byte[] map = oam;
		final int spriteHeight = (ppuControl & 32) > 0 ? 1 : 0;
		final int[] screen = LcdRenderer.screen;
		final int[] spritePali = SpritePalette;
		final int[] bgPali = BGPalette;
		final int color = bgPali[0];
		// There are 64 entries of 4 bytes each: Y, tile, attributes, X.
		for (int i = 0; i < 0x100; i += 4) {
			final int py = map[i] & 255;
			// The Y limit keeps every sprite row inside lineOffsets: 215 + 15 = 230.
			if (py > 8 && py < 240 - 24) {
				int picNum = map[i + 1] & 0xFF;
				final int attr = map[i + 2];
				final int px = map[i + 3] & 255;
				if (px < 240) {
					final int palNum = attr & 0x3;
					// With priority set, a pixel is drawn only where the screen still holds the
					// backdrop colour. Without it, any pixel whose colour differs from the
					// backdrop is drawn.
					final int priority = (attr & 0x20) > 0 ? 1 : 0;
					final boolean reverseX = (attr & 0x40) > 0;
					// Bit 7 makes the signed byte negative.
					final boolean reverseY = attr < 0;
					// 8x16
					if(spriteHeight != 0) {
						int bank;
						final int[][] vramBitmap = hVRAMBitmap;
						int[] picTable;
						// In 8x16 mode, bit 0 picks bank 0 or 256, and the pair starts at the even
						// tile number.
						if ((picNum & 1) == 0) {
							bank = 0;
							picTable = vramBitmap[picNum];
						} else {
							bank = 256;
							picNum ^= 1;
							picTable = vramBitmap[bank + picNum];
						}
						int pt = 0;
						final int tableIncY;
						if (reverseY) {
							// 30 = 5 × 6 is the start of the last bitmap row; reverseX adds 5 to
							// reach that row's end.
							pt = 30;
							tableIncY = -6;
						} else {
							tableIncY = 6;
						}
						final int tableIncX;
						if (reverseX) {
							pt += 5;
							tableIncX = -1;
						} else {
							tableIncX = 1;
						}
						final int dropY = py + 8;
						int tableX = 6;
						// Example: px = 16 gives 16 - 4 = 12, and tableX adds a 6-column margin.
						final int x = px - (px + 3 >> 2);
						for (int y = py; y < dropY; y++) {
							// Rows with (y & 3) == 0 are skipped, so six of eight rows remain;
							// lineOffsets places each row that follows a skipped one on the
							// skipped line's output row.
							if ((y & 3) > 0) {
								int t = pt;
								int xDrop = lineOffsets[y] + x + tableX;
								int sx = px;
								do {
									// Columns with (sx & 3) == 0 are skipped, and xDrop and t
									// advance only on kept columns.
									if ((sx & 3) > 0) {
										if (priority != 0) {
											if (screen[xDrop] == color) {
												screen[xDrop] = spritePali[picTable[t] | palNum << 2];
											}
										} else {
											final int buf2 = spritePali[picTable[t] | palNum << 2];
											if (buf2 != color) {
												screen[xDrop] = buf2;
											}
										}
										xDrop++;
										t += tableIncX;
									}
								} while (++sx < px + 8);
								pt += tableIncY;
							}
						}
						// extension sprite
						picTable = vramBitmap[bank + picNum + 1];
						pt = 0;
						if (reverseY) {
							pt = 30;
						}
						if (reverseX) {
							pt += 5;
						}
						for (int y = py + 8; y < py + 16; y++) {
							if ((y & 3) > 0) {
								int t = pt;
								int xDrop = lineOffsets[y] + x + tableX;
								int sx = px;
								do {
									if ((sx & 3) > 0) {
										if (priority != 0) {
											if (screen[xDrop] == color) {
												screen[xDrop] = spritePali[picTable[t] | palNum << 2];
											}
										} else {
											final int buf2 = spritePali[picTable[t] | palNum << 2];
											if (buf2 != color) {
												screen[xDrop] = buf2;
											}
										}
										xDrop++;
										t += tableIncX;
									}
								} while (++sx < px + 8);
								pt += tableIncY;
							}
						}
					} else {
						// 8x8
						final int[] bitmap = hVRAMBitmap[picNum + ((ppuControl & 8) << 5)];
						int pt = 0;
						final int tableIncY;
						if (reverseY) {
							pt = 30;
							tableIncY = -6;
						} else {
							tableIncY = 6;
						}
						final int tableIncX;
						if (reverseX) {
							pt += 5;
							tableIncX = -1;
						} else {
							tableIncX = 1;
						}
						final int dropY = py + 8;
						int tableX = 6;
						final int x = px - (px + 3 >> 2);
						for (int y = py; y < dropY; y++) {
							if ((y & 3) > 0) {
								int t = pt;
								int xDrop = lineOffsets[y] + x + tableX;
								int sx = px;
								do {
									if ((sx & 3) > 0) {
										if (priority != 0) {
											if (screen[xDrop] == color) {
												screen[xDrop] = spritePali[bitmap[t] | palNum << 2];
											}
										} else {
											final int buf2 = spritePali[bitmap[t] | palNum << 2];
											if (buf2 != color) {
												screen[xDrop] = buf2;
											}
										}
										xDrop++;
										t += tableIncX;
									}
								} while (++sx < px + 8);
								pt += tableIncY;
							}
						}
					}
				}
			}
		}
	}

}
