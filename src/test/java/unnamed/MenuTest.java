package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The in-game menu as a player: the left soft key opens the menu, the character page's
 * equipment tab wears the sword from the bag and the worn one goes back into the bag; the right
 * soft key backs out.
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
		// Opens the character page and moves right to the equipment tab. The last presses wear the
		// sword.
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM6);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals("铁剑", player.weapon.name);
		// The worn sword goes back into the bag.
		assertEquals(1, player.inventory.count(new Item("木剑")));
		assertEquals(0, player.inventory.count(new Item("铁剑")));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse("back on the map", menu.menuVisible);
	}

	/**
	 * The stats tab, then the equipment tab, drawn as the game draws them.
	 */
	@Test
	public void characterTabsShowCurrentEnAndEmptySlots() throws Exception {
		RolePlayingCanvas map = Emulator.enter(0);
		MenuScreen menu = (MenuScreen)Emulator.field(map, "menu");
		Player player = (Player)Emulator.field(map, "player");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(1000);
		for (int tab = 0; tab < 2; tab++) {
			if (tab == 1) {
				Emulator.press(Canvas.KEY_NUM6);
				Thread.sleep(1000);
			}
			// Full and half EN must draw differently on both tabs.
			player.energy = player.maxEn();
			int[] full = shot(menu);
			player.energy = player.maxEn() / 2;
			assertFalse("tab " + tab + " shows the current EN", Arrays.equals(full, shot(menu)));
			// Max 50 with energy 50 is drawn only to see that it draws; max is then restored to
			// 1000.
			player.baseMaxEn = 50;
			player.energy = 50;
			shot(menu);
			player.baseMaxEn = 1000;
		}
		// An empty ring slot must still draw.
		player.equipRing(null, null);
		shot(menu);
	}

	private static int[] shot(MenuScreen menu) {
		// 240x320, the emulator's screen size.
		Image image = Image.createImage(240, 320);
		menu.paint(image.getGraphics());
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

}
