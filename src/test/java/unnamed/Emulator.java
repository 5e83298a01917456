package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the game once per test JVM in MicroEmulator's headless MIDP (memory record stores,
 * 240x320) and drives it as a player: MIDP key codes into the game's Display.
 */
final class Emulator {


	/**
	 * Canvas has no constants for the soft keys; these are the codes the game reads as left and
	 * right soft.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static Display display;


	static synchronized Display start() {
		// Headless.main boots the MIDlet, so it runs only on the first call in the JVM. Later
		// tests share that running game.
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
		// Gives the game thread time to take the key before the test reads state.
		Thread.sleep(150);
	}

	/**
	 * Holds a key down for ms.
	 */
	static void hold(int keyCode, long ms) throws InterruptedException {
		display.keyPressed(keyCode);
		Thread.sleep(ms);
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	static void await(String what, Condition condition) throws InterruptedException {
		// Up to 300 polls 50 ms apart, about 15 s. The condition is checked once more so a timeout
		// fails with the message.
		for (int i = 0; i < 300 && !condition.met(); i++)
			Thread.sleep(50);
		assertTrue(what, condition.met());
	}

	/**
	 * Through the intro (without music) to a fresh title.
	 */
	static GameScreen title() throws InterruptedException {
		start();
		// Right soft skips the intro. There are at most 100 presses, and they stop once a scene
		// other than the intro is shown.
		for (int i = 0; i < 100 && (display.getScene() == null || display.getScene() instanceof IntroScene); i++)
			press(RIGHT_SOFT);
		// A new title is set outright, so each test starts the same way whatever the previous test
		// left on screen.
		final GameScreen title = new GameScreen(0);
		display.setScene(title);
		await("title", new Condition() {
			public boolean met() {
				return display.getScene() == title;
			}
		});
		return title;
	}

	/**
	 * From the title: entry 0 new game, 2 the dream. Returns the map scene once it is shown.
	 */
	static RolePlayingCanvas enter(int entry) throws InterruptedException {
		title();
		// Each KEY_NUM8 moves the title cursor down one entry.
		for (int i = 0; i < entry; i++)
			press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		await("map scene", new Condition() {
			public boolean met() {
				return display.getScene() instanceof RolePlayingCanvas;
			}
		});
		// Gives the newly shown map a second before the test drives it.
		Thread.sleep(1000);
		return (RolePlayingCanvas)display.getScene();
	}

	/**
	 * A field of the game's objects, private ones too, as a player would read it off the screen.
	 */
	static Object field(Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		java.lang.reflect.Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	interface Condition {
		boolean met();
	}

}
