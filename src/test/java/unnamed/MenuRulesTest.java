/*
 * Checks the rules the menu relies on by calling Player, Inventory, Recipe and the buff list
 * directly rather than through menu keys. Most tests start from a Player loaded from the config
 * resource, so starting stock and stats come from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the in-game menu rests on: the bag, gear and sets, attribute and talent points,
 * forging and timed buffs.
 */
public class MenuRulesTest {


	private static Player hero() throws Exception {
		Player player = new Player();
		player.load("/str/config_simon.str", null);
		return player;
	}

	@Test
	public void bagMergesByNameAndRemovesByCount() {
		Inventory bag = new Inventory();
		bag.add(new Item("治疗药水", 3));
		bag.add(new Item("治疗药水"));
		bag.add(new Item("铁剑"));
		assertEquals(1, bag.getList(0).size());
		assertEquals(4, bag.count(new Item("治疗药水")));
		assertEquals(1, bag.getList(2).size());
		bag.remove(new Item("治疗药水"), 3);
		assertEquals(1, bag.count(new Item("治疗药水")));
		bag.remove(new Item("治疗药水"), 5);
		assertEquals(0, bag.getList(0).size());
	}

	@Test
	public void gearIsACopyAndFourOfASetMakeTheSuit() throws Exception {
		Player player = hero();
		Item blade = new Item("幻影之刃", 2);
		// The worn weapon is a single copy; the passed stack keeps its count of 2.
		player.equipWeapon(blade, null);
		assertEquals(1, player.weapon.count);
		assertEquals(2, blade.count);
		int attack = player.bonusAttack();
		player.equipArmor(new Item("幻影之衣"), null);
		player.equipShoes(new Item("幻影之靴"), null);
		assertNull(player.suit);
		player.equipRing(new Item("幻影之戒"), null);
		assertEquals("幻影套装", player.suit.name);
		assertEquals(3 + 3 + 5 + 3 + 8, player.bonusDodge());
		player.equipWeapon(new Item("木剑"), null);
		assertNull(player.suit);
		// Swapping in 木剑 breaks the suit; attack falls by 18 and gains 5, a net 13 less.
		assertEquals(attack - 18 + 5, player.bonusAttack());
	}

	@Test
	public void attributePointsRaiseStatsAndCancelRestoresThem() throws Exception {
		Player player = hero();
		int attack = player.baseAttack, maxHp = player.maxHp, maxEn = player.maxEn(), points = player.freePoints;
		// Strength +1 gives attack +2, constitution +2 gives max HP +20, engineering +1 gives max
		// EN +100; lowering each undoes it exactly.
		player.setStrength(player.strength + 1);
		player.setConstitution(player.constitution + 2);
		player.setEngineering(player.engineering + 1);
		assertEquals(attack + 2, player.baseAttack);
		assertEquals(maxHp + 20, player.maxHp);
		assertEquals(maxEn + 100, player.maxEn());
		player.setStrength(player.strength - 1);
		player.setConstitution(player.constitution - 2);
		player.setEngineering(player.engineering - 1);
		assertEquals(attack, player.baseAttack);
		assertEquals(maxHp, player.maxHp);
		assertEquals(maxEn, player.maxEn());
		player.setWillpower(player.willpower + 3);
		// The test spends the three points by hand; reset must bring freePoints back to its start
		// value.
		player.freePoints -= 3;
		player.resetAttributePoints();
		assertEquals(points, player.freePoints);
	}

	@Test
	public void talentLevelsStopAtThreeAndReturnAllPoints() throws Exception {
		Player player = hero();
		// 5 is capped at 3, so reset later returns 3 + 2 = 5 points.
		player.setTalentParry(5);
		assertEquals(3, player.talentParry);
		player.setTalentDodge(2);
		player.firstTalent = 6;
		int points = player.talentPoints;
		player.resetTalentPoints();
		assertEquals(points + 5, player.talentPoints);
		assertEquals(0, player.talentParry + player.talentDodge);
		assertEquals(-1, player.firstTalent);
	}

	@Test
	public void forgingTakesMaterialsOnlyWhenAllAreThere() throws Exception {
		Player player = hero();
		Recipe boots = new Recipe("斗士钢靴/铁矿石*3/兽皮*2");
		Recipe sword = new Recipe("秘银之刺/秘银矿*3/铁矿石*2");
		// The sword's craft fails and takes nothing, leaving 3 iron ores; the boots then use up
		// all 3 ores and 2 hides, emptying list 1, and a second try fails.
		assertFalse(sword.craft(player));
		assertEquals(3, player.inventory.count(new Item("铁矿石")));
		assertTrue(boots.craft(player));
		assertEquals(0, player.inventory.getList(1).size());
		assertEquals(1, player.inventory.count(new Item("斗士钢靴")));
		assertFalse(boots.craft(player));
		assertEquals(1, player.inventory.count(new Item("斗士钢靴")));
	}

	@Test
	public void buffCountsDownOnlyWhileRunningAndDoesNotStack() throws Exception {
		Player player = hero();
		int maxHp = player.maxHp;
		// A second 活力药剂 adds no more: the buff stays at 100; 治疗药水 adds no timed entry.
		player.buffs.apply(new Item("活力药剂"));
		player.buffs.apply(new Item("活力药剂"));
		assertEquals(100, player.buffs.maxHp);
		assertEquals(maxHp + 100, player.maxHp);
		player.buffs.apply(new Item("治疗药水"));
		assertEquals(1, player.buffs.items.size());
		((Item)player.buffs.items.elementAt(0)).setTime(100L);
		// Before resume the timer does not run, so a 100 ms buff outlives 150 ms; after it, expiry
		// removes the buff and max HP returns to its start.
		Thread.sleep(150);
		player.buffs.update();
		assertEquals("paused", 1, player.buffs.items.size());
		player.buffs.resume();
		Thread.sleep(150);
		player.buffs.update();
		assertEquals(0, player.buffs.items.size());
		assertEquals(maxHp, player.maxHp);
	}

}
