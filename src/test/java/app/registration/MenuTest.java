package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import mgb.emulator.mfcfactory.Emulator;

public class MenuTest {

	@BeforeClass
	public static void play() {
		Phone.play();
	}

	@Test
	public void theLeftSoftKeyPausesAndASoftKeyResumes() {
		press(-6);
		assertFalse(Emulator.run);
		assertTrue(Emulator.idle);
		press(-7);
		assertTrue(Emulator.run);
	}

	@Test
	public void showsTheKeyHelpAndAbout() {
		// the menu opens on 键盘; key.png is a green placeholder, the logo a blue one
		press(-6, -5);
		assertTrue(contains(pixels(), 0xC0E0C0));
		press(-4, -5);
		assertFalse(contains(pixels(), 0xC0E0C0));
		assertFalse(contains(pixels(), 0xC0C0E0));
		assertTrue(contains(pixels(), 0x000000));
		press(-6);
	}

	@Test
	public void savesAndLoadsTheState() {
		// 存档, slot 1
		press(-6, -3, -3, -5, -5);
		assertTrue(EmulatorFactory.getEmulator().statusTime(0) >= 0);
		byte[] saved = new byte[0x800];
		System.arraycopy(Emulator.mem, 0, saved, 0, 0x800);
		press(-6);
		canvas.keyPressed(-4);
		sleep(300);
		canvas.keyReleased(-4);
		assertNotEquals(saved[0x203], Emulator.mem[0x203]);
		// 读档, slot 1: the game goes on from the saved RAM
		press(-6, -3, -5, -5);
		assertTrue(Emulator.run);
		assertArrayEquals(saved, Arrays.copyOf(Emulator.mem, 0x800));
	}
}
