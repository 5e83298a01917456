/*
 * Runs one fight end to end from a new game: a script opens the battle, fire is pressed until the
 * Stage leaves the display, then the map's Player and hero position are checked. The waits poll
 * the displayed scene and the Stage's private popups vector.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * game.fightWith opens the battle, fire wins it with hits shown as popups, the map's
 * Player gets the experience and the map comes back with the hero where he stood.
 */
public class BattleTest {


	@Test
	public void fightIsWonByFireAndTheMapComesBack() throws Exception {
		final RolePlayingCanvas map = Emulator.enter(0);
		final Display display = Display.getInstance();
		Player player = (Player)Emulator.field(map, "player");
		int x = map.playerSprite.x, y = map.playerSprite.y, exp = player.exp;

		map.runScript("game.fightWith(野狼,0,0,battle,0)", null);
		Emulator.await("battle scene", new Emulator.Condition() {
			public boolean met() {
				return display.getScene() instanceof Stage;
			}
		});
		final Stage stage = (Stage)display.getScene();
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.await("the first hit shows a popup", new Emulator.Condition() {
			public boolean met() {
				try {
					return ((Vector)Emulator.field(stage, "popups")).size() > 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		// Up to 60 presses 100 ms apart, stopping as soon as the scene changes; the await below
		// covers a slower return.
		for (int i = 0; i < 60 && display.getScene() == stage; i++) {
			Emulator.press(Canvas.KEY_NUM5);
			Thread.sleep(100);
		}
		Emulator.await("back on the map", new Emulator.Condition() {
			public boolean met() {
				return display.getScene() == map;
			}
		});
		// The fight against 野狼 is expected to add exactly 6.
		assertEquals("the wolf's experience", exp + 6, player.exp);
		assertEquals(x, map.playerSprite.x);
		assertEquals(y, map.playerSprite.y);
	}

}
