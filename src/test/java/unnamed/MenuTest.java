package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4 as a player: the left soft key opens the menu, the character page's equipment tab wears
 * the sword from the bag and the worn one goes back into the bag; the right soft key backs out.
 */
public class MenuTest {


	@Test
	public void equipsWeaponFromBag() throws Exception {
		RolePlayingCanvas map = Emulator.enter(0);
		MenuScreen menu = (MenuScreen)Emulator.field(map, "menu");
		Player player = (Player)Emulator.field(map, "player");
		assertEquals("木剑", player.weapon.name);
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(menu.menuVisible);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM6);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals("铁剑", player.weapon.name);
		assertEquals(1, player.inventory.count(new Item("木剑")));
		assertEquals(0, player.inventory.count(new Item("铁剑")));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse("back on the map", menu.menuVisible);
	}

}
