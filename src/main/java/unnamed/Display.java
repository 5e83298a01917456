package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen Canvas. A game thread switches scenes (running their loading steps behind
 * the loading screen), passes the keys on and calls update about 20 times a second. Keys reach the
 * scenes as bit codes: fire 1, up 2, down 4, left 8, right 16, keys 0-9 from 32 to 16384, '*'
 * 32768, '#' 65536, left soft key 131072, right soft key 262144.
 */
public final class Display extends Canvas implements Runnable {


	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static Display instance;

	public int screenWidth, screenHeight, centerX, centerY;
	private Scene scene;
	private Scene nextScene;
	private Scene loadingScene;
	private final Vector keys = new Vector();
	private boolean locked;
	private String error;
	private Thread thread;


	private Display() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// For example, a 240 x 320 screen gives a centre of (120, 160).
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
	}

	public static Display getInstance() {
		if (instance == null)
			instance = new Display();
		return instance;
	}

	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final Scene getScene() {
		return scene;
	}

	/**
	 * The switch happens on the game thread before its next update; until then the screen stays
	 * black. Setting the current scene again loads it again.
	 */
	public final void setScene(Scene scene) {
		// Only the last scene set before the next step is used.
		nextScene = scene;
	}

	public final void lock() {
		locked = true;
	}

	public final void unlock() {
		locked = false;
	}

	public final void reportError(Throwable e, String where) {
		error = where + ": " + e;
		System.out.println(error);
		e.printStackTrace();
	}

	public final void run() {
		while (true) {
			long begin = System.currentTimeMillis();
			step();
			// The frame budget is 50 ms, about 20 steps a second. A slow step still sleeps 5 ms,
			// so the thread never spins.
			long wait = 50L - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 5L ? wait : 5L);
			} catch (InterruptedException e) {
				// An interrupt ends the loop. thread stays set, so start() will not start it
				// again.
				return;
			}
		}
	}

	/**
	 * One pass of the game thread: a pending scene switch with all its loading steps, the queued
	 * keys, then one update.
	 */
	final void step() {
		// Read once into a local, since setScene can change nextScene from another thread at any
		// time.
		Scene next = nextScene;
		if (next != null) {
			nextScene = null;
			if (scene != null)
				scene.onHide();
			// scene is null during loading, so paint shows the loading screen and no keys or
			// updates reach any scene.
			scene = null;
			loadingScene = next;
			next.init();
			int count = next.getResourceCount();
			boolean loaded = true;
			// The first loadResource that returns false ends loading. The scene is then never
			// shown, and every step returns early until another setScene.
			for (int i = 0; i < count && loaded; i++) {
				loaded = next.loadResource(i);
				// The game thread does the loading, so it forces a paint after each step to keep
				// the loading screen moving.
				repaint();
				serviceRepaints();
			}
			loadingScene = null;
			// Keys pressed while loading are dropped.
			keys.removeAllElements();
			if (!loaded)
				return;
			scene = next;
			next.onShow();
		}
		Scene current = scene;
		// While locked, keys stay queued and no update runs.
		if (current == null || locked)
			return;
		// Dispatch stops as soon as a handler asks for a new scene. The keys still queued are
		// dropped when that switch clears the queue.
		while (keys.size() > 0 && nextScene == null) {
			int[] key = (int[])keys.elementAt(0);
			keys.removeElementAt(0);
			if (key[0] == 0)
				current.onKeyPressed(key[1]);
			else if (key[0] == 1)
				current.onKeyReleased(key[1]);
			else
				current.onKeyRepeated(key[1]);
		}
		// A scene that is about to be replaced gets no further update.
		if (nextScene == null)
			current.update();
	}

	/**
	 * Fire and the four directions (also keys 5, 2, 8, 4, 6) give 1, 2, 4, 8 and 16; the soft keys
	 * and '*' give their own code; every other key 0.
	 */
	public final int getGameAction(int code) {
		// Accepts either the direction codes or the digit codes. Key 5 is 32 << 5 = 1024; keys 2,
		// 8, 4 and 6 give 128, 8192, 512 and 2048. '#' and the other digits give 0.
		switch (code) {
			case 1:
			case 1024:
				return 1;
			case 2:
			case 128:
				return 2;
			case 4:
			case 8192:
				return 4;
			case 8:
			case 512:
				return 8;
			case 16:
			case 2048:
				return 16;
			case 32768:
			case 131072:
			case 262144:
				return code;
			default:
				return 0;
		}
	}

	/**
	 * Turns a MIDP key code into the game's bit code, 0 for an unknown key.
	 */
	public final int toCode(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 32 << (keyCode - KEY_NUM0);
		switch (keyCode) {
			case KEY_STAR:
				return 32768;
			case KEY_POUND:
				return 65536;
			// Soft keys have no MIDP constant, so both pairs of handset key codes are accepted.
			case -6:
			case -21:
				return 131072;
			case -7:
			case -22:
				return 262144;
		}
		// Any other key falls back to the platform's own game action mapping.
		switch (super.getGameAction(keyCode)) {
			case FIRE:
				return 1;
			case UP:
				return 2;
			case DOWN:
				return 4;
			case LEFT:
				return 8;
			case RIGHT:
				return 16;
			default:
				return 0;
		}
	}

	protected final void keyPressed(int keyCode) {
		// The event thread only queues keys. They are handled in step() on the game thread.
		keys.addElement(new int[] { 0, toCode(keyCode) });
	}

	protected final void keyReleased(int keyCode) {
		keys.addElement(new int[] { 1, toCode(keyCode) });
	}

	protected final void keyRepeated(int keyCode) {
		keys.addElement(new int[] { 2, toCode(keyCode) });
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		Scene loading = loadingScene;
		Scene current = scene;
		// While a switch is pending with no loading scene set, the screen is black.
		if (loading != null)
			loading.paintLoadingScreen(g, 0, 0);
		else if (current != null && nextScene == null)
			current.paint(g);
		else {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		// Once set, the error is painted over every frame and is never cleared.
		if (error != null) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			drawText(g, 0, error, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawText(Graphics g, int fontIndex, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.drawString(s, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		g.drawRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
	}

	/**
	 * Draws the image in horizontal strips of step px, each shifted sideways by up to amplitude px
	 * along a sine wave that moves with phase. With amplitude 0 it is a plain draw.
	 */
	public static void drawWave(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int step, int amplitude, long phase, int xDest, int yDest, int anchor) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		// step must be positive, otherwise row never advances.
		for (int row = 0; row < height; row += step) {
			// Each row moves the wave 1/8 radian. For example, with amplitude 4, phase 0 and row
			// 12, the shift is (int)(4 * sin 1.5) = 3.
			int shift = (int)(amplitude * Math.sin((phase + row) / 8.0));
			g.setClip(clipX, yDest + row, clipW, step);
			// Intersects the strip with the caller's clip, so no strip draws outside it.
			g.clipRect(clipX, clipY, clipW, clipH);
			// The whole region is drawn for each strip, and the clip cuts out that strip.
			g.drawRegion(image, xSrc, ySrc, width, height, 0, xDest + shift, yDest, anchor);
		}
		// Restores the caller's clip.
		g.setClip(clipX, clipY, clipW, clipH);
	}

}
