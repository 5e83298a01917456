package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game run by Display: init, getResourceCount and loadResource(0..n-1) while the
 * loading screen shows, then onShow, update once per tick and paint, until onHide.
 */
public abstract class Scene {


	/**
	 * Called before getResourceCount, so a scene can size its loading here.
	 */
	public void init() {
	}

	public int getResourceCount() {
		return 0;
	}

	/**
	 * Returns false after reporting an error; Display then stops loading this scene.
	 */
	public boolean loadResource(int index) {
		// The default has nothing to load, so loading always succeeds.
		return true;
	}

	public void paintLoadingScreen(Graphics g, int x, int y) {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void update() {
	}

	public abstract void paint(Graphics g);

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onKeyRepeated(int keyCode) {
	}

	/**
	 * Interruption by the phone (pauseApp, hideNotify).
	 */
	public void pause() {
	}

	public void lockDisplay() {
	}

	public void unlockDisplay() {
	}

}
