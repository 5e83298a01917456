/*
 * Checks pure logic with no scene: Game's static parsers, Variables expressions, Zone equality,
 * Crc32 and Actor movement against a SpriteMap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules map play rests on: the script line syntax, Variables.eval, zones as keys, the night
 * palette's checksum, and movement against solid boxes, corners and blocks.
 */
public class ScriptTest {


	@Test
	public void scriptLinesSplitIntoCommandArgsAndConditions() {
		// ';' separates lines, '?' starts conditions joined by '&', and commas split the arguments
		// inside the parentheses.
		String[] lines = Game.splitLines("world.change(village1,outdoor,village,320,80,down,*);game.markEvent(2)?!eventMarked(2)&player.itemCountIsGreaterThan(铁剑,1)");
		assertEquals(2, lines.length);
		assertEquals("change", Game.getCommand(lines[0]));
		assertArrayEquals(new String[] { "village1", "outdoor", "village", "320", "80", "down", "*" }, Game.getArgs(lines[0]));
		assertEquals(0, Game.getConditions(lines[0]).length);
		assertEquals("markEvent", Game.getCommand(lines[1]));
		assertArrayEquals(new String[] { "2" }, Game.getArgs(lines[1]));
		String[] conditions = Game.getConditions(lines[1]);
		assertArrayEquals(new String[] { "!eventMarked(2)", "player.itemCountIsGreaterThan(铁剑,1)" }, conditions);
		assertArrayEquals(new String[] { "铁剑", "1" }, Game.getConditionArgs(conditions[1]));
		// Empty parentheses give no arguments, not one empty one.
		assertEquals(0, Game.getArgs("script.break()").length);
		assertEquals(8, Game.parseDirection("right"));
		assertEquals(-1, Game.parseDirection("*"));
		// '|' separates zones of four numbers each; negatives are kept.
		int[][] zones = Game.parseZones("-26,-30,52,60|0,0,10,10");
		assertArrayEquals(new int[] { -26, -30, 52, 60 }, zones[0]);
		assertEquals(2, zones.length);
	}

	@Test
	public void variablesEvaluateExpressionsAndAssignments() {
		Variables v = new Variables();
		assertEquals(240, v.eval("screen.width=240"));
		assertEquals(7, v.eval("1+2*3"));
		assertEquals(9, v.eval("(1+2)*3"));
		// The assignment above yields and stores 240, so this reads 240 / 2 - 10 = 110; an
		// unassigned name reads 0.
		assertEquals(110, v.eval("screen.width/2-10"));
		assertEquals(-5, v.eval("-(2+3)"));
		assertEquals(0, v.eval("event12"));
		v.eval("event12 = 1");
		assertEquals(1, v.eval("event12"));
		assertEquals(2, v.getNames().length);
		try {
			v.eval("1+");
			assertTrue("a broken expression is refused", false);
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void equalZonesHashAlike() {
		Zone zone = new Zone(-26, -30, 52, 60, "squirrel.guard()");
		java.util.Hashtable zones = new java.util.Hashtable();
		zones.put(zone, "talk");
		// The copy is a separate object, so the lookup works only because equals and hashCode
		// agree over the zone's values.
		assertEquals("talk", zones.get(zone.copy()));
	}

	@Test
	public void nightPaletteChecksumIsTheUnsignedCrc() {
		// The well-known CRC-32 of "abc", returned as a long.
		assertEquals(0x352441C2L, Crc32.checksum("abc".getBytes(), 0, 3));
	}

	/**
	 * One frame whose box is x offset, y offset, width and height from the sprite's position, as
	 * the traces below bear out.
	 */
	private static Animation body(int[] box) {
		Condition region = new Condition(0, 0, 0, 0, 0, 0, 0);
		return new Animation(new Frame[] { new Frame(region, 0, 0, 100, null, box) }, "body", "body", -1, 0, new Condition[] { region }, null);
	}

	@Test
	public void actorsStopAtSolidBoxesSlideRoundCornersAndPassLoweredBlocks() {
		SpriteMap layer = new SpriteMap(20, 20, 32, 32, "test");
		Actor hero = new Actor(body(new int[] { -10, -8, 20, 8 }), 100, 100);
		Sprite wall = new Sprite(body(new int[] { 0, 0, 40, 40 }), 120, 60);
		layer.add(hero);
		layer.add(wall);
		// The hero box spans x 90..110 and the wall x 120..160, y 60..100; two steps end at 110,
		// right edge touching the wall.
		hero.move(layer, 8, 8, 0, 8, false, false, false);
		hero.move(layer, 8, 8, 0, 8, false, false, false);
		assertEquals("stops at the wall", 110, hero.x);
		hero.setY(106);
		// At y 106 the box overlaps the wall's bottom; the move slides it down to 108 (top at 100,
		// clear), and the next step reaches 118.
		hero.move(layer, 8, 8, 8, 8, false, false, false);
		assertEquals("slides past the corner", 108, hero.y);
		hero.move(layer, 8, 8, 8, 8, false, false, false);
		assertEquals("then goes on", 118, hero.x);
		// At x 118 the box shares the wall's columns, so moving up from top 100 is blocked at
		// once.
		hero.move(layer, 1, 500, 0, 0, false, false, false);
		assertEquals("the wall is above", 108, hero.y);
		// With the first flag true the hero crosses the wall but is held at x 0 by the map.
		hero.move(layer, 4, 500, 0, 0, true, false, false);
		assertEquals("a ghost passes, inside the map", 0, hero.x);

		Guard block = new Guard(null, body(new int[] { -15, -14, 30, 14 }), null, 200, 300, false);
		layer.add(block);
		hero.setX(200);
		hero.setY(330);
		// The block spans x 185..215, y 286..300, yet the hero moves 40 up from 330 and ends at
		// 290, across it.
		hero.move(layer, 1, 40, 0, 0, false, false, false);
		assertEquals("a lowered block lets the hero pass", 290, hero.y);
	}

}
