/*
 * Starts a new game per test and drives the map through key presses and runScript command strings,
 * then reads state back, often from private fields by reflection. awaitMap polls until the private
 * mapName matches and the map scene is displayed again, so a test moves on only after an area
 * change has finished.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Map play through the real scene: walking out of the door changes the area; birds fly in the
 * village, and none in the house after it; the script queue with wait and break; NPC talk zones;
 * script targets; script conditions; the phone's pause.
 */
public class MapTest {


	private static Player player(RolePlayingCanvas game) throws Exception {
		return (Player)Emulator.field(game, "player");
	}

	@Test
	public void walkingThroughTheDoorEntersTheVillage() throws Exception {
		final RolePlayingCanvas game = Emulator.enter(0);
		// Holding down for 1600 ms walks out of the starting house; the hero arrives at 320,80.
		Emulator.hold(Canvas.KEY_NUM8, 1600);
		awaitMap(game, "village1");
		assertEquals(320, game.playerSprite.x);
		assertEquals(80, game.playerSprite.y);
	}

	@Test
	public void birdsFlyInTheVillageButNotInTheHouseAfterIt() throws Exception {
		final RolePlayingCanvas game = Emulator.enter(0);
		final java.util.Vector birds = (java.util.Vector)Emulator.field(game, "effectList");
		Emulator.hold(Canvas.KEY_NUM8, 1600);
		awaitMap(game, "village1");
		((Ticker)Emulator.field(game, "birdTicker")).duration = 100L;
		Emulator.await("a bird flies in the village", new Emulator.Condition() {
			public boolean met() {
				return birds.size() > 0;
			}
		});
		Emulator.hold(Canvas.KEY_NUM2, 600);
		awaitMap(game, "house_simon");
		// The Display's error is captured before the ticker is shortened indoors, so assertSame
		// shows no new error was set while it fired.
		Object error = Emulator.field(Display.getInstance(), "error");
		((Ticker)Emulator.field(game, "birdTicker")).duration = 100L;
		Thread.sleep(800);
		assertSame("no error", error, Emulator.field(Display.getInstance(), "error"));
		assertEquals(0, birds.size());
	}

	private static void awaitMap(final RolePlayingCanvas game, final String name) throws InterruptedException {
		Emulator.await(name, new Emulator.Condition() {
			public boolean met() {
				try {
					return name.equals(Emulator.field(game, "mapName")) && Display.getInstance().getScene() == game;
				} catch (Exception e) {
					// A reflection failure counts as not yet arrived.
					return false;
				}
			}
		});
	}

	@Test
	public void queuedLinesWaitForTheTimerAndForTheDialog() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		int gold = player(game).gold;
		// After 400 ms only the first gold is added, the 800 ms wait holding the rest; by 1400 ms
		// both are in.
		game.runScript("script.openScriptList();player.addGold(1);script.wait(800);player.addGold(10);script.closeScriptList()", null);
		Thread.sleep(400);
		assertEquals(gold + 1, player(game).gold);
		Thread.sleep(1000);
		assertEquals(gold + 11, player(game).gold);
		// break halts the queue while the dialog shows; the 100 gold comes only after fire closes
		// it.
		game.runScript("script.openScriptList();dialogBox.setText(等等);dialogBox.showDialog();script.break();player.addGold(100);script.closeScriptList()", null);
		Thread.sleep(600);
		TextBox box = (TextBox)Emulator.field(game, "textBox");
		assertTrue(box.isVisible());
		assertEquals(gold + 11, player(game).gold);
		Emulator.press(Canvas.KEY_NUM5);
		Thread.sleep(300);
		assertFalse(box.isVisible());
		assertEquals(gold + 111, player(game).gold);
	}

	@Test
	public void npcTalksOnlyToAHeroInItsTalkZone() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		// The NPC is stopped at 100,130 and the hero put far off at 240,200, outside its talk
		// zone, so fire opens nothing.
		game.runScript("npc.setAiEnabled(0,false);npc.setPosition(0,100,130);player.setPosition(240,200)", null);
		Emulator.press(Canvas.KEY_NUM5);
		TextBox box = (TextBox)Emulator.field(game, "textBox");
		assertFalse(box.isVisible());
		// Standing 22 below the NPC and facing up puts the hero inside the zone.
		game.runScript("player.setPosition(100,152);player.setDirection(up)", null);
		Emulator.press(Canvas.KEY_NUM5);
		final TextBox dialog = box;
		Emulator.await("the talk's dialog", new Emulator.Condition() {
			public boolean met() {
				return dialog.isVisible();
			}
		});
		assertEquals(1, ((Npc)((java.util.Vector)Emulator.field(game, "npcList")).elementAt(0)).talkCount);
	}

	@Test
	public void scriptCommandsChangeOnlyTheirOwnTarget() throws Exception {
		final RolePlayingCanvas game = Emulator.enter(0);
		final Npc npc = (Npc)((java.util.Vector)Emulator.field(game, "npcList")).elementAt(0);
		// The player's move must leave the NPC alone; moveTo is given -1 for y and the NPC keeps
		// row 130.
		game.runScript("npc.setAiEnabled(0,false);npc.setPosition(0,100,130);player.setPosition(240,200);player.setDirection(left);player.move(left,4,false);npc.moveTo(0,120,-1,4)", null);
		Emulator.await("the NPC walks", new Emulator.Condition() {
			public boolean met() {
				return npc.x == 120;
			}
		});
		assertEquals("the NPC keeps its own row", 130, npc.y);
		Item potion = new Item("力量药剂");
		// With an Item passed as target, the item command changes that object, and only the named
		// field.
		game.runScript("item.setJinkRateAdj(7)", potion);
		assertEquals(7, potion.jinkRateAdj);
		assertEquals(0, potion.enAdj);
	}

	@Test
	public void conditionsAllMustPassAndUnknownOnesFail() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		game.runScript("player.setDirection(left)", null);
		// A blank entry and padding spaces still pass; on a new game event 1 is marked, the hero
		// holds 治疗药水 and it is day.
		assertTrue(game.checkConditions(new String[] { "eventMarked(1)", " player.dir==left ", "", "player.itemExists(治疗药水)", "time==day" }));
		// Every entry must pass, so a contradicting pair fails.
		assertFalse(game.checkConditions(new String[] { "eventMarked(1)", "!eventMarked(1)" }));
		assertFalse(game.checkConditions(new String[] { "player.goldIsGreaterThan(100000)" }));
		assertFalse(game.checkConditions(new String[] { "player.dir==up" }));
		// An unknown condition evaluates false rather than throwing.
		assertFalse(game.checkConditions(new String[] { "no.suchCondition()" }));
		assertFalse(game.checkConditions(new String[] { "feeMarked(0)" }));
		assertTrue(game.checkConditions(new String[] { "!feeMarked(0)" }));
	}

	@Test
	public void phonePauseHoldsTheGameUntilStar() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		// MicroEmulator's pauseApp sets waitingContinue; after startApp the left soft key does
		// nothing until star clears it.
		org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(Boolean.TRUE, Emulator.field(game, "waitingContinue"));
		org.microemu.MIDletBridge.getMIDletAccess().startApp();
		Emulator.press(Emulator.LEFT_SOFT);
		assertFalse(((MenuScreen)Emulator.field(game, "menu")).menuVisible);
		Emulator.press(Canvas.KEY_STAR);
		assertEquals(Boolean.FALSE, Emulator.field(game, "waitingContinue"));
		Emulator.press(Emulator.LEFT_SOFT);
		assertTrue(((MenuScreen)Emulator.field(game, "menu")).menuVisible);
	}

	@Test
	public void doubleTapRunsAndKeyThreeWalksUpRight() throws Exception {
		RolePlayingCanvas game = Emulator.enter(0);
		Display display = Display.getInstance();
		// Two presses with no pause between count as a double tap; holding the second runs (state
		// 2), and 600 ms after release the hero stands (state 0).
		display.keyPressed(Canvas.KEY_NUM6);
		display.keyReleased(Canvas.KEY_NUM6);
		display.keyPressed(Canvas.KEY_NUM6);
		Thread.sleep(200);
		assertEquals("running", 2, game.playerSprite.state);
		display.keyReleased(Canvas.KEY_NUM6);
		Thread.sleep(600);
		assertEquals("standing", 0, game.playerSprite.state);
		int x = game.playerSprite.x, y = game.playerSprite.y;
		// Key 3 raises x and lowers y, moving up-right.
		Emulator.hold(Canvas.KEY_NUM3, 300);
		assertTrue(game.playerSprite.x > x);
		assertTrue(game.playerSprite.y < y);
	}

}
