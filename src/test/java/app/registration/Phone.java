package app.registration;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

import mgb.emulator.kernel.component.PPU;
import mgb.emulator.mfcfactory.Emulator;
import mgb.emulator.midlet20.MFCMIDlet;

/**
 * Runs MFCMIDlet in MicroEmulator's Headless host, as the host starts it, and sends keys to its
 * canvas.
 */
final class Phone {

	static JoypadInput canvas;

	static JoypadInput start(String... device) {
		String[] args = new String[device.length + 3];
		System.arraycopy(device, 0, args, 0, device.length);
		args[device.length] = "--appclassloader";
		args[device.length + 1] = "system";
		args[device.length + 2] = "mgb.emulator.midlet20.MFCMIDlet";
		Headless.main(args);
		return canvas = (JoypadInput) Display.getDisplay(MFCMIDlet.instance).getCurrent();
	}

	// answers 否 on the registration screen and waits until the game draws its sprite and takes
	// the soft keys
	static JoypadInput play(String... device) {
		start(device);
		press(-7);
		waitFor(() -> showsSprite(0) && (Boolean) field(MainCanvas.class, "menuActive"));
		return canvas;
	}

	// each key pressed and released, as the host sends them
	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			canvas.keyReleased(keys[i]);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	// the game's picture holds colour 1 of the sprite palette
	static boolean showsSprite(int palette) {
		return Emulator.ppu != null && PPU.screen != null && contains(PPU.screen, Emulator.ppu.SpritePalette[palette * 4 + 1]);
	}

	static boolean contains(int[] pixels, int rgb) {
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFFFFFF) == rgb)
				return true;
		return false;
	}

	// what the canvas has drawn, from GameCanvas's off-screen buffer
	static int[] pixels() {
		Image image = (Image) field(GameCanvas.class, "offscreenBuffer");
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	static Object field(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(canvas);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
