/*
 * Hosts the MIDlet lifecycle: the constructor shows a splash on the configured canvas, start
 * creates and launches the emulator once, and the lifecycle callbacks pause, resume or stop it.
 */
package mgb.emulator.midlet20;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.registration.DeviceConfig;
import app.registration.EmulatorFactory;
import app.registration.MainCanvas;

import mgb.emulator.mfcfactory.Emulator;

/**
 * The MIDlet entry point
 * 
 */
public class MFCMIDlet extends MIDlet {

	private static Emulator emulator;

	public MFCMIDlet() {

		instance = this;

		DeviceConfig.configure(false);

		canvas = DeviceConfig.getActiveCanvas();
		Display.getDisplay(this).setCurrent(canvas);

		((MainCanvas) canvas).showSplash();

		emulator = null;
	}

	public void startApp() throws MIDletStateChangeException {

		// The host paints nothing that the constructor drew, so the canvas is painted again.
		canvas.repaint();
		// Resumes only an emulator that exists and whose CPU is idle.
		if (emulator == null || emulator.isRunning())
			return;
		emulator.resume();
	}

	public void pauseApp() {

		// Pausing is skipped when no emulator exists or its CPU is already idle.
		if (emulator == null || !emulator.isRunning())
			return;
		emulator.pause();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

		if (emulator != null) {
			emulator.stop();
			emulator = null;
		}
	}

	public static void start() {
		if (emulator == null) {
			emulator = EmulatorFactory.createEmulator("mfc", "midlet20", canvas);
			// The ROM is the resource /r, and the CPU starts only if it loads.
			if (emulator.loadRom("/r"))
				emulator.start();
		}

	}

	public static void exit() {
		instance.notifyDestroyed();
	}

	public void onRegOver(boolean success) {

		// A failed registration returns to the intro, while success closes the MIDlet.
		if (!success)
			((MainCanvas) canvas).showIntro();

		else
			notifyDestroyed();
	}

	private static GameCanvas canvas;
	public static MFCMIDlet instance;
}
