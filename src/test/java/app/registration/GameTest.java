/*
 * Starts the game once for the whole class. Then it checks that an LcdRenderer draws a background
 * with two attribute palettes to the canvas, and that joypad keys move and recolour the sprite.
 */
package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import mgb.emulator.kernel.component.PPU;
import mgb.emulator.mfcfactory.Emulator;

public class GameTest {

	@BeforeClass
	public static void play() {
		Phone.play();
	}

	@Test
	public void drawsTheGameOnASmallScreen() {
		assertTrue(Emulator.ppu instanceof LcdRenderer);
		// the background uses two attribute palettes, and the picture reaches the canvas
		assertTrue(contains(PPU.screen, Emulator.ppu.BGPalette[1]));
		assertTrue(contains(PPU.screen, Emulator.ppu.BGPalette[5]));
		waitFor(() -> contains(pixels(), Emulator.ppu.BGPalette[5]));
	}

	@Test
	public void theJoypadMovesAndRecoloursTheSprite() {
		// Holding -4 for 300 ms must raise the byte at RAM $0203 by more than 5.
		int x = Emulator.mem[0x203] & 255;
		canvas.keyPressed(-4);
		sleep(300);
		canvas.keyReleased(-4);
		assertTrue((Emulator.mem[0x203] & 255) > x + 5);
		// A is the # key: sprite palette 1
		canvas.keyPressed('#');
		waitFor(() -> showsSprite(1));
		canvas.keyReleased('#');
	}
}
