/*
 * Saves a distinctive game through the menu keys and loads it from the title, comparing eight
 * values one by one; a second test tries to load an empty slot. The save is detected by polling
 * the static Game.saveSlots array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Save and load: the menu's save page writes a slot, the title loads it back.
 */
public class SaveLoadTest {


	private static final int FIRE = Canvas.KEY_NUM5, DOWN = Canvas.KEY_NUM8;

	@Test
	public void savedSlotLoadsBackFromTheTitle() throws Exception {
		final RolePlayingCanvas game = Emulator.enter(0);
		Emulator.hold(Canvas.KEY_NUM4, 400);
		game.runScript("player.addItem(铁剑);player.addGold(77);npc.setAiEnabled(0,false);npc.setPosition(0,120,200)", null);
		// Standing at 205,170 facing right, push moves the first block to 260; the hero is then
		// moved away to 150,200.
		game.runScript("player.setPosition(205,170);player.setDirection(right);player.push();player.setPosition(150,200)", null);
		Emulator.press(Canvas.KEY_NUM4);
		Player player = (Player)Emulator.field(game, "player");
		Guard block = (Guard)game.blockList.elementAt(0);
		Npc npc = (Npc)((java.util.Vector)Emulator.field(game, "npcList")).elementAt(0);
		// The after array is built in the same order, so "value i" in a failure names the same
		// field.
		int[] before = { game.playerSprite.x, game.playerSprite.y, player.gold, player.inventory.count(new Item("铁剑")), block.x, npc.x, npc.y, player.hp };
		assertEquals("block pushed one length", 260, block.x);

		// menu: system, save, slot 3, confirm
		int[] keys = { Emulator.LEFT_SOFT, DOWN, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE, FIRE };
		for (int i = 0; i < keys.length; i++)
			Emulator.press(keys[i]);
		Emulator.await("slot 3 saved", new Emulator.Condition() {
			public boolean met() {
				return Game.saveSlots[2] != null;
			}
		});
		assertEquals("house_simon", Game.saveSlots[2].mapName);
		// A saved slot records the map name and a 1600-entry thumbnail.
		assertEquals(1600, Game.saveSlots[2].thumbnail.length);

		game.runScript("system.returnToMainMenu()", null);
		// The last two downs and fire pick the third slot, the same offset the save used.
		int[] load = { DOWN, FIRE, DOWN, DOWN, FIRE };
		Emulator.await("title", new Emulator.Condition() {
			public boolean met() {
				return Display.getInstance().getScene() instanceof GameScreen;
			}
		});
		for (int i = 0; i < load.length; i++)
			Emulator.press(load[i]);
		Emulator.await("loaded game", new Emulator.Condition() {
			public boolean met() {
				return Display.getInstance().getScene() instanceof RolePlayingCanvas;
			}
		});
		// A pause lets the loaded map settle before its values are read.
		Thread.sleep(800);
		RolePlayingCanvas loaded = (RolePlayingCanvas)Display.getInstance().getScene();
		player = (Player)Emulator.field(loaded, "player");
		block = (Guard)loaded.blockList.elementAt(0);
		npc = (Npc)((java.util.Vector)Emulator.field(loaded, "npcList")).elementAt(0);
		int[] after = { loaded.playerSprite.x, loaded.playerSprite.y, player.gold, player.inventory.count(new Item("铁剑")), block.x, npc.x, npc.y, player.hp };
		for (int i = 0; i < before.length; i++)
			assertEquals("value " + i, before[i], after[i]);
		assertNotNull(loaded.map);
		// The loaded block must be the very object the map's layer 1 holds, not a separate copy.
		assertSame(block, loaded.map.layers[1].getSprite(findIn(loaded.map.layers[1], block)));
	}

	@Test
	public void loadingAnEmptySlotKeepsTheGame() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		int x = game.playerSprite.x;
		// This sequence chooses a slot expected to hold nothing; the same scene and hero x must
		// remain.
		int[] keys = { Emulator.LEFT_SOFT, DOWN, DOWN, FIRE, DOWN, FIRE, FIRE, FIRE };
		for (int i = 0; i < keys.length; i++)
			Emulator.press(keys[i]);
		Thread.sleep(500);
		assertSame(game, Display.getInstance().getScene());
		assertEquals(x, game.playerSprite.x);
	}

	/**
	 * Index of c in the layer by identity, or -1 when absent.
	 */
	private static int findIn(SpriteMap layer, Component c) {
		for (int i = 0; i < layer.getSpriteCount(); i++)
			if (layer.getSprite(i) == c)
				return i;
		return -1;
	}

}
