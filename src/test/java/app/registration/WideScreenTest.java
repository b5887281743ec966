/*
 * Starts the game on a resizable 240 by 320 device and checks that the frame renderer's picture
 * holds background colours 1 and 5 and the sprite colour.
 */
package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import mgb.emulator.kernel.component.PPU;
import mgb.emulator.mfcfactory.Emulator;

public class WideScreenTest {

	@Test
	public void drawsTheGameOnAWideScreen() {
		play("--resizableDevice", "240", "320");
		assertTrue(Emulator.ppu instanceof FrameRenderer);
		assertTrue(contains(PPU.screen, Emulator.ppu.BGPalette[1]));
		assertTrue(contains(PPU.screen, Emulator.ppu.BGPalette[5]));
		// The canvas buffer is read apart from PPU.screen, so its sprite colour is polled rather
		// than asserted once.
		waitFor(() -> contains(pixels(), Emulator.ppu.SpritePalette[1]));
	}
}
