package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The title starts a new game in the house, the dream in the forest, and ignores an empty
 * save slot.
 */
public class TitleTest {


	@Test
	public void newGameAndDreamStartOnTheirMaps() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		assertEquals("house_simon", Emulator.field(game, "mapName"));
		assertEquals(160, game.playerSprite.x);
		assertEquals(190, game.playerSprite.y);
		RolePlayingCanvas dream = Emulator.enter(2);
		assertEquals("fogforest11", Emulator.field(dream, "mapName"));
		assertEquals(Boolean.TRUE, Emulator.field(dream, "dreamMode"));
	}

	@Test
	public void emptySlotLoadsNothing() throws Exception {
		GameScreen title = Emulator.title();
		Emulator.press(Canvas.KEY_NUM8);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals(Boolean.TRUE, Emulator.field(title, "slotList"));
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(300);
		assertTrue(Display.getInstance().getScene() == title);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, Emulator.field(title, "slotList"));
	}

}
