/*
 * Checks the hero's derived stats and Stage.strike outcomes on real objects that share one atlas.
 * Chances are set to 0 or 100, so each expected number is exact. Every case gets a fresh Stage
 * because spoken lines and banners collect in its private sayQueue and banner fields, which are
 * read back by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle hero's rules (Player2: tiers, caps, experience thresholds, damage, the full-health
 * line) and the hit rules of Stage.strike.
 */
public class BattleRulesTest {


	/**
	 * The say queue is expected to receive these very strings: "full" at maximum health, "tier"
	 * when a tier is crossed.
	 */
	private static final String[] LINES = {"full", "win", "tier"};
	private static SpriteAtlas atlas;


	@BeforeClass
	public static void midp() throws Exception {
		Emulator.start();
		atlas = SpriteAtlas.load("/ant/battle.ant");
	}

	private static Stage stage() {
		return new Stage(null, "野狼", null, null, true, null, null, 0, 0, new Player());
	}

	private static Player2 hero(Stage stage, Player player) {
		return new Player2(atlas, stage, player, LINES);
	}

	@Test
	public void talentTiersAddFixedBonusesAndChancesStopAt100() throws Exception {
		Player player = new Player();
		// Built on the same Player before the talents are set, so it keeps the base values; the
		// comparisons rely on Player2 taking the talents when it is constructed.
		Player2 plain = hero(stage(), player);
		player.talentParry = 3;
		player.talentDodge = 4;
		player.talentReckless = 1;
		player.talentRevenge = 2;
		player.baseValorRate = 70;
		player.talentValor = 3;
		Player2 hero = hero(stage(), player);
		// Gains over plain: 10 accuracy, 17 block, 14 regen; crit 70 + 40 = 110 is held at 100.
		assertEquals(plain.accuracy + 10, hero.accuracy);
		assertEquals("tier 4 adds nothing", plain.evasion, hero.evasion);
		assertEquals(plain.blockChance + 17, hero.blockChance);
		assertEquals(plain.regenChance + 14, hero.regenChance);
		assertEquals("70 + 40 capped", 100, hero.critChance);
	}

	@Test
	public void experienceAnnouncesTheHighestTierCrossed() throws Exception {
		// default tiers: thresholds 100 and 300, which is also the experience cap
		int[][] cases = {
			// experience before, gain, experience after, tier shown (-1 none)
			{50, 60, 110, 0}, {50, 400, 300, 1}, {150, 200, 300, 1}, {99, 1, 100, 0},
			{150, 100, 250, -1}, {300, 10, 300, -1}, {120, 0, 120, -1}, {20, 30, 50, -1},
		};
		// 50 + 400 is held at the 300 cap and crosses both thresholds, yet only the higher tier's
		// banner and a single line appear; 99 + 1 reaching exactly 100 counts as crossing.
		for (int i = 0; i < cases.length; i++) {
			Stage stage = stage();
			Player2 hero = hero(stage, new Player());
			hero.experience = cases[i][0];
			hero.gainExperience(cases[i][1]);
			String at = "case " + i;
			assertEquals(at, cases[i][2], hero.experience);
			Vector said = (Vector)Emulator.field(stage, "sayQueue");
			Object banner = Emulator.field(stage, "banner");
			if (cases[i][3] < 0) {
				assertNull(at, banner);
				assertEquals(at, 0, said.size());
			} else {
				assertEquals(at, cases[i][3] == 0 ? "战意提升·一阶" : "战意提升·二阶", banner);
				assertEquals(at, "tier", said.elementAt(0));
				assertEquals(at, 1, said.size());
			}
		}
	}

	@Test
	public void damageSpreadsByATenthOfTheAttack() throws Exception {
		Player2 hero = hero(stage(), new Player());
		hero.attack = 57;
		boolean low = false, high = false;
		for (int i = 0; i < 2000; i++) {
			int d = hero.rollDamage();
			assertTrue(d + " out of 52..62", d >= 52 && d <= 62);
			low |= d == 52;
			high |= d == 62;
		}
		assertTrue("both ends are rolled", low && high);
		hero.attack = 9;
		for (int i = 0; i < 50; i++)
			assertEquals(9, hero.rollDamage());
	}

	@Test
	public void everySetAtFullHealthSaysTheLine() throws Exception {
		Stage stage = stage();
		Player2 hero = hero(stage, new Player());
		Vector said = (Vector)Emulator.field(stage, "sayQueue");
		hero.vitality = 100;
		int max = hero.getMaxHealth();
		// Just below the maximum nothing is said; the sets above and at the maximum each add a
		// line, the last being "full".
		hero.setHealth(max - 1);
		assertEquals(0, said.size());
		hero.setHealth(max + 50);
		hero.setHealth(max);
		assertEquals(max, hero.health);
		assertEquals(2, said.size());
		assertEquals("full", said.elementAt(1));
	}

	@Test
	public void hitRules() throws Exception {
		Stage stage = stage();
		for (int i = 0; i < 3; i++)
			assertTrue(stage.loadResource(i));
		// attack 9 has no spread; defense 4 takes off 2
		int[][] cases = {
			// attacker crit, stun, drain; defender dodge, block, counter; defender's and attacker's loss
			{0, 0, 0, 0, 0, 0, 7, 0}, {100, 0, 0, 0, 0, 0, 14, 0}, {0, 0, 0, 0, 100, 0, 3, 0},
			{100, 0, 0, 0, 100, 0, 7, 0}, {0, 0, 0, 100, 0, 0, 0, 0}, {0, 0, 100, 0, 0, 0, 7, -3},
			{0, 0, 0, 0, 0, 100, 7, 7}, {0, 100, 0, 0, 0, 0, 7, 0}, {100, 100, 100, 100, 100, 100, 0, 0},
		};
		// Base hit 9 - 2 = 7; a crit makes 14; a block leaves 3, or 7 with a crit; a dodge takes
		// it all; drain heals the attacker 3 (loss -3); counter costs the attacker 7; with
		// everything at 100 the dodge prevails and nothing lands. Stun sticks only on an undodged
		// hit.
		for (int i = 0; i < cases.length; i++) {
			Entity a = fighter(stage), d = fighter(stage);
			a.critChance = d.critChance = cases[i][0];
			a.stunChance = cases[i][1];
			a.drainChance = cases[i][2];
			d.dodgeChance = cases[i][3];
			d.blockChance = cases[i][4];
			a.counterChance = d.counterChance = cases[i][5];
			a.setHealth(50);
			stage.strike(a, d, true);
			assertEquals("case " + i, 100 - cases[i][6], d.health);
			assertEquals("case " + i, 50 - cases[i][7], a.health);
			assertEquals("case " + i, cases[i][1] > 0 && cases[i][3] == 0, d.stunned);
		}
		// Attack 1 minus 2 would fall below 1, yet the defender at 1 health falls, so a hit deals
		// at least 1.
		Entity a = fighter(stage), d = fighter(stage);
		a.attack = 1;
		a.stunChance = 100;
		d.setHealth(1);
		stage.strike(a, d, true);
		assertTrue("at least 1", d.isDefeated());
		assertFalse("the defeated are not stunned", d.stunned);
	}

	private static Entity fighter(Stage stage) {
		Entity e = new Entity(atlas, "wolf", 60, 140, stage);
		e.vitality = 100;
		e.attack = 9;
		e.defense = 4;
		e.onEnter();
		return e;
	}

}
