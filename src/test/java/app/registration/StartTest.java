package app.registration;

import static app.registration.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsTheSplashThenTheRegistrationScreen() throws Exception {
		// the splash is painted while the MIDlet is constructed, with its logo
		final boolean[] splash = new boolean[1];
		Thread watcher = new Thread(() -> {
			waitFor(() -> (canvas = (JoypadInput) DeviceConfig.getActiveCanvas()) != null);
			waitFor(() -> contains(pixels(), 0xC0C0E0));
			splash[0] = true;
		});
		watcher.start();
		start();
		watcher.join();
		assertTrue(splash[0]);
		// frame 1 has no logo but its prompt
		assertFalse(contains(pixels(), 0xC0C0E0));
		int drawn = 0;
		for (int rgb : pixels())
			if ((rgb & 0xFFFFFF) != 0xFFFFFF)
				drawn++;
		assertTrue(drawn > 0);
	}
}
