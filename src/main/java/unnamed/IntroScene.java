/*
 * Runs the startup intro as a Scene whose phase field selects which of three atlas animations
 * paint() draws and update() advances. Phases only move forward: completing the star animation
 * opens phase 1, a choice key in phase 1 starts the slot machine, and its completion replaces this
 * scene with a GameScreen. loadResource must succeed before paint or update, since both use the
 * animations and images it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro sequence. Phase 0 plays the star animation once. Phase 1 waits for a music choice. Phase 2
 * plays the slot machine animation once and then opens the game screen.
 */
public final class IntroScene extends Scene implements AnimationListener {


	private Animation starAnim, musicAnim, slotMachineAnim;
	private Image[] images;
	private Display display;
	private int phase = 0;
	
	
	public IntroScene() {
		display = Display.getInstance();
	}

	public final int getResourceCount() {
		return 1;
	}

	public final boolean loadResource(int stage) {
		try {
			SpriteAtlas atlas = SpriteAtlas.load("/xjoy/xjoy.ant");
			starAnim = atlas.findSprite("星级");
			musicAnim = atlas.findSprite("音乐");
			slotMachineAnim = atlas.findSprite("老虎机");
			// Only the star and slot machine animations report back; the music animation is drawn
			// in phase 1 but never started or updated.
			starAnim.listener = this;
			slotMachineAnim.listener = this;
			// A loop count of 1 makes each of them play once and then call onComplete.
			starAnim.setLoopCount(1);
			slotMachineAnim.setLoopCount(1);
			
			BinaryResource bin = new BinaryResource("/xjoy/xjoy.bin");
			images = new Image[bin.getCount()];
			for (int i = 0; i < images.length; i++) {
				byte[] data = bin.getData(i);
				images[i] = Image.createImage(data, 0, data.length);
			}
			starAnim.start();
			return true;
		} catch (Throwable e) {
			display.reportError(e, "Xjoy.loadResource(" + stage + ")");
			System.gc();
			return false;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, display.screenWidth, display.screenHeight);
		switch (phase) {
			case 0:
				starAnim.drawFrame(g, images, 0, 0, 0, 0, display.screenWidth, display.screenHeight,null);
				break;
			case 1:
				musicAnim.drawFrame(g, images, 0, 0, 0, 0, display.screenWidth, display.screenHeight,null);
				break;
			case 2:
				slotMachineAnim.drawFrame(g, images, 0, 0, 0, 0, display.screenWidth, display.screenHeight,null);
				break;
		}
	}

	public final void paintLoadingScreen(Graphics g, int scrollX, int scrollY) {
		g.setColor(0);
		g.fillRect(0, 0, display.screenWidth, display.screenHeight);
	}

	public final void update() {
		switch (phase) {
			case 0:
				starAnim.update();
				break;
			case 2:
				slotMachineAnim.update();
				break;
		}
		
		display.repaint();
		display.serviceRepaints();
	}
	
	public final void onKeyPressed(int key) {
		
		if (key == 0)
			return;
		
		switch (phase) {
			case 0:
				break;
			case 1:
				switch (key) {
					case 131072: // with music
						Music.load("/xjoy/xjoy.mid");
						Music.setVolume(1);
						Music.setMuted(false);
						phase = 2;
						slotMachineAnim.start();
						break;
					case 262144: // without music
						Music.setMuted(true);
						phase = 2;
						slotMachineAnim.start();
						break;
				}
				break;
			case 2:
				break;
		}
	}
	
	public final void lockDisplay() {
		display.lock();
	}
	
	public final void unlockDisplay() {
		display.unlock();
	}
	
	public final void onLoop(Animation animation) {
	}
	
	/**
	 * Both listened animations share this callback, so the current phase tells which one finished;
	 * in phase 1 it does nothing.
	 */
	public final void onComplete() {
		switch (phase) {
			case 0:
				phase = 1;
				break;
			case 2:
				display.setScene(new GameScreen(0));
				break;
		}
	}
	
}
