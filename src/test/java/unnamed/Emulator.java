package unnamed;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game once per test JVM in MicroEmulator's headless MIDP (memory record stores,
 * 240x320) and drives it as a player: MIDP key codes into the game's Display.
 */
final class Emulator {


	private static Display display;


	static synchronized Display start() {
		if (display == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "unnamed.GameMIDlet" });
			display = Display.getInstance();
		}
		return display;
	}

	/**
	 * Presses and releases a MIDP key, then lets the game thread take it.
	 */
	static void press(int keyCode) throws InterruptedException {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	static void await(String what, Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.met(); i++)
			Thread.sleep(50);
		assertTrue(what, condition.met());
	}

	interface Condition {
		boolean met();
	}

}
