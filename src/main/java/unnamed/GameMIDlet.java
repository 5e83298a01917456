package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's Display and sets the intro going. The phone's pause reaches the
 * current scene through pause and lockDisplay, its resume through unlockDisplay.
 */
public final class GameMIDlet extends MIDlet {


	private Display display;


	protected final void startApp() {
		// startApp also runs on every resume, and only the first call builds the display.
		if (display == null) {
			display = Display.getInstance();
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
			display.setScene(new IntroScene());
			display.start();
		} else if (display.getScene() != null)
			display.getScene().unlockDisplay();
	}

	protected final void pauseApp() {
		// Pause and lock go to whatever scene is current. There is none while a scene loads.
		if (display.getScene() != null) {
			display.getScene().pause();
			display.getScene().lockDisplay();
		}
	}

	/**
	 * Nothing is saved on exit.
	 */
	protected final void destroyApp(boolean unconditional) {
	}

}
