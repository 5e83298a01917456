package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Shop and branch as a player: the old man's branch, the merchant's shop (buy, refused buy,
 * sell) and the prayer 强化, whose fee the billing stand-in leaves unpaid.
 */
public class ShopTest {


	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6;
	private RolePlayingCanvas map;
	private MenuScreen menu;


	@Test
	public void branchShopAndUnpaidFee() throws Exception {
		map = Emulator.enter(0);
		menu = (MenuScreen)Emulator.field(map, "menu");
		Player player = (Player)Emulator.field(map, "player");

		talk(0, 140, 130);
		talk(0, 140, 130);
		assertTrue("the old man's second line is a branch", menu.messageOpen);
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		assertFalse("去睡觉 ran its script", map.daytime);

		map.runScript("world.change(village1,outdoor,village,320,80,down,*)", null);
		Emulator.await("village", new Emulator.Condition() {
			public boolean met() {
				try {
					return "village1".equals(Emulator.field(map, "mapName")) && ((Vector)Emulator.field(map, "npcList")).size() > 1;
				} catch (Exception e) {
					return false;
				}
			}
		});
		Thread.sleep(1000);
		int gold = player.gold;
		talk(1, 200, 200);
		assertTrue("the merchant opens the shop", menu.tradeVisible);
		Emulator.press(FIRE);
		Emulator.press(LEFT);
		for (int i = 0; i < 3; i++) {
			Emulator.press(FIRE);
			Emulator.press(FIRE);
		}
		assertEquals("two swords bought, the third refused", gold - 240, player.gold);
		assertEquals("你的钱不够了", Emulator.field(menu, "message"));
		assertEquals(3, player.inventory.count(new Item("铁剑")));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		int potions = player.inventory.count(new Item("治疗药水"));
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		assertEquals("sold for half the price", gold - 240 + 15, player.gold);
		assertEquals(potions - 1, player.inventory.count(new Item("治疗药水")));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse(menu.tradeVisible);

		gold = player.gold;
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(UP);
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		assertFalse("unpaid: 强化 stays off", RolePlayingCanvas.isEnhanceActive());
		Emulator.press(RIGHT);
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		assertEquals("丰收 runs", gold + 100, player.gold);
	}

	/**
	 * Stands NPC id at (x, y), the hero just below it, and talks with fire until the talk's
	 * dialogs and scripts are through or the menu opens.
	 */
	private void talk(int id, int x, int y) throws Exception {
		map.runScript("npc.setAiEnabled(" + id + ",false);npc.setPosition(" + id + "," + x + "," + y + ");player.setPosition(" + x + "," + (y + 30) + ")", null);
		boolean started = false;
		for (int i = 0; i < 40 && !menu.messageOpen && !menu.tradeVisible; i++) {
			boolean busy = ((TextBox)Emulator.field(map, "textBox")).isVisible() || ((Vector)Emulator.field(map, "scriptQueue")).size() > 0;
			if (started && !busy)
				break;
			started |= busy;
			Emulator.press(FIRE);
		}
	}

}
