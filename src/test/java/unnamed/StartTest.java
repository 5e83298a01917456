package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The intro plays the stars, waits on the music choice, plays the slot machine and opens
 * the title.
 */
public class StartTest {


	@Test
	public void introLeadsToTitleAfterMusicChoice() throws Exception {
		final Display display = Emulator.start();
		Emulator.await("intro shown", new Emulator.Condition() {
			public boolean met() {
				return display.getScene() instanceof IntroScene;
			}
		});
		Thread.sleep(2500);
		assertTrue("waits on the music choice", display.getScene() instanceof IntroScene);
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(1500);
		assertTrue("other keys do not choose", display.getScene() instanceof IntroScene);
		Emulator.press(-6);
		Emulator.await("title after the slot machine", new Emulator.Condition() {
			public boolean met() {
				return display.getScene() instanceof GameScreen;
			}
		});
	}

}
