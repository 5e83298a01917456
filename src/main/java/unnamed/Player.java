package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The hero's RPG data: attributes, talents, stats, gear, bag, gold, quest and the battle data
 * the fight scene reads. Each attribute point also raises a base stat (strength attack,
 * engineering max EN, constitution max HP, willpower EN recovery); the base fields include that
 * share. maxHp is kept equal to baseMaxHp + bonusMaxHp() + buffs.maxHp.
 */
public final class Player {


	/** Read by the constructor for the values a save does not hold (battle data, growth). */
	private static final String DEFAULT_CONFIG = "/str/config_simon.str";


	public Inventory inventory = new Inventory();
	public Buffs buffs = new Buffs(this);
	public Shop[] buyList = new Shop[10];
	public Shop[] sellList = new Shop[10];

	/** Worn gear; never null once a game is loaded or started. */
	public Item weapon, armor, shoes, ring;
	/** The set bonus while all four worn items belong to one set, else null. */
	public Item suit;
	/** {weapon, armor, shoes, ring}, kept current. */
	public Item[] equipment = new Item[4];

	public int strength, engineering, constitution, willpower;
	public int freePoints, talentPoints;
	/** Talent levels 0-3, talent ids 0-8 in this order. */
	public int talentParry, talentDodge, talentValor, talentCounter, talentReckless, talentArmorBreak, talentBlink,
			talentCombo, talentRevenge;
	/** Talent ids rolled into the three extra slots; -1 = not rolled. */
	public int firstTalent = -1, secondTalent = -1, thirdTalent = -1;

	public int baseMaxHp, baseMaxEn, baseEr, baseAttack, baseDefense, baseParry, baseDodge, baseCrt, baseBdr;
	public int baseParryRate, baseJinkRate, baseValorRate, baseCounterattackRate, baseImpertinenceRate,
			baseWeakenArmorRate, baseTelesportRate, baseHitAgainRate, baseVengeanceRate;

	public int hp, maxHp, energy;
	public int level = 1, exp, expToNext = 100;
	public int gold;
	public int questId, questStep;
	public String questTitle = "";
	public String firstSkill = "", secondSkill = "", thirdSkill = "", fourthSkill = "", fifthSkill = "",
			sixthSkill = "", seventhSkill = "", eighthSkill = "", ninthSkill = "";

	// Battle data (the fight scene's hero).
	public String spriteName = "simon";
	public int startX, startY;
	public String[] moves = new String[0];
	public String[] leftSprites = new String[0];
	public String[] rightSprites = new String[0];
	/** Stat boosts the battle applies to the hero at its start. */
	public Tier[] upgrades = new Tier[0];
	/** Experience tiers of a battle, at least two in rising thresholds. */
	public Tier[] tiers;
	public String introScene = "", outroScene = "";
	public int baseMagic, baseVitality, baseStamina, baseSpirit, baseSpeed = 4;

	// Growth, from the config.
	private int attackPerStrength = 2, enPerEngineering = 100, hpPerConstitution = 10, erPerWillpower = 1;
	private int pointsPerLevel = 4, talentPointsPerLevel = 1, hpPerLevel = 20, enPerLevel = 200, attackPerLevel = 2,
			defensePerLevel = 1, expBase = 100, skillTier1Level = 5, skillTier2Level = 10;
	private int startStrength, startEngineering, startConstitution, startWillpower;

	/**
	 * Attribute value already counted in the base fields; -1 = unknown, so the next set only
	 * records it (a save restores the base fields first, then the attributes).
	 */
	private int strengthShare = -1, engineeringShare = -1, constitutionShare = -1, willpowerShare = -1;


	public Player() {
		// All ten slots of both lists are filled, so no entry is ever null, even before load.
		for (int i = 0; i < 10; i++) {
			buyList[i] = new Shop();
			sellList[i] = new Shop();
		}
		// Default tiers are set first, so a missing or bad "tiers" key still leaves two valid
		// tiers.
		tiers = parseTiers(null, 2);
		// A missing or unreadable default config is only printed: the field initialisers then stay
		// in force.
		try {
			applyStatic(readConfig(DEFAULT_CONFIG));
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateStats();
	}

	/**
	 * Starts a new game from a config (/str/config_simon.str or config_dream.str): `key=value`
	 * lines naming the fields, plus weapon/armor/shoes/ring (item names) and items
	 * ("name*count|name*count").
	 */
	public final void load(String path, RolePlayingCanvas host) throws IOException {
		Hashtable config = readConfig(path);
		// Runs first: the setters below need the growth rates and the start attributes it reads.
		applyStatic(config);
		level = num(config, "level", 1);
		exp = num(config, "exp", 0);
		gold = num(config, "gold", 0);
		freePoints = num(config, "freePoints", 0);
		talentPoints = num(config, "talentPoints", 0);
		questId = num(config, "questId", 0);
		questStep = num(config, "questStep", 0);
		questTitle = text(config, "questTitle", "");

		baseMaxHp = num(config, "baseMaxHp", 100);
		baseMaxEn = num(config, "baseMaxEn", 1000);
		baseEr = num(config, "baseEr", 0);
		baseAttack = num(config, "baseAttack", 10);
		baseDefense = num(config, "baseDefense", 5);
		baseParry = num(config, "baseParry", 0);
		baseDodge = num(config, "baseDodge", 0);
		baseCrt = num(config, "baseCrt", 0);
		baseBdr = num(config, "baseBdr", 0);
		baseParryRate = num(config, "baseParryRate", 0);
		baseJinkRate = num(config, "baseJinkRate", 0);
		baseValorRate = num(config, "baseValorRate", 0);
		baseCounterattackRate = num(config, "baseCounterattackRate", 0);
		baseImpertinenceRate = num(config, "baseImpertinenceRate", 0);
		baseWeakenArmorRate = num(config, "baseWeakenArmorRate", 0);
		baseTelesportRate = num(config, "baseTelesportRate", 0);
		baseHitAgainRate = num(config, "baseHitAgainRate", 0);
		baseVengeanceRate = num(config, "baseVengeanceRate", 0);

		// The config's base stats are without the attributes: fold them in now.
		strengthShare = engineeringShare = constitutionShare = willpowerShare = 0;
		setStrength(startStrength);
		setEngineering(startEngineering);
		setConstitution(startConstitution);
		setWillpower(startWillpower);

		// Each setter clamps its value to 0..3.
		setTalentParry(num(config, "talentParry", 0));
		setTalentDodge(num(config, "talentDodge", 0));
		setTalentValor(num(config, "talentValor", 0));
		setTalentCounter(num(config, "talentCounter", 0));
		setTalentReckless(num(config, "talentReckless", 0));
		setTalentArmorBreak(num(config, "talentArmorBreak", 0));
		setTalentBlink(num(config, "talentBlink", 0));
		setTalentCombo(num(config, "talentCombo", 0));
		setTalentRevenge(num(config, "talentRevenge", 0));
		firstTalent = num(config, "firstTalent", -1);
		secondTalent = num(config, "secondTalent", -1);
		thirdTalent = num(config, "thirdTalent", -1);

		firstSkill = text(config, "firstSkill", "");
		secondSkill = text(config, "secondSkill", "");
		thirdSkill = text(config, "thirdSkill", "");
		fourthSkill = text(config, "fourthSkill", "");
		fifthSkill = text(config, "fifthSkill", "");
		sixthSkill = text(config, "sixthSkill", "");
		seventhSkill = text(config, "seventhSkill", "");
		eighthSkill = text(config, "eighthSkill", "");
		ninthSkill = text(config, "ninthSkill", "");

		for (int i = 0; i < 10; i++) {
			buyList[i] = parseShop(text(config, "buy" + i, ""));
			sellList[i] = parseShop(text(config, "sell" + i, ""));
		}

		// Buffs are cleared before equipping, since every equip recomputes maxHp with buffs.maxHp.
		buffs.clear();
		equipWeapon(new Item(text(config, "weapon", "")), host);
		equipArmor(new Item(text(config, "armor", "")), host);
		equipShoes(new Item(text(config, "shoes", "")), host);
		equipRing(new Item(text(config, "ring", "")), host);
		String[] items = MathUtil.split(text(config, "items", ""), "|");
		for (int i = 0; i < items.length; i++) {
			String entry = items[i].trim();
			if (entry.length() == 0)
				continue;
			// Entries are "name" or "name*count". A count that cannot be read gives 1, and blank
			// entries are skipped.
			int count = 1;
			int star = entry.indexOf('*');
			if (star >= 0) {
				count = MathUtil.toInt(entry.substring(star + 1), 1);
				entry = entry.substring(0, star).trim();
			}
			inventory.add(new Item(entry, count));
		}
		// maxHp and maxEn() must include the new gear before the defaults for hp and energy are
		// taken from them.
		updateStats();
		setHp(num(config, "hp", maxHp));
		setEnergy(num(config, "energy", maxEn()));
	}

	/** Values a save does not hold; also read by the constructor from config_simon.str. */
	private void applyStatic(Hashtable config) {
		spriteName = text(config, "spriteName", spriteName);
		startX = num(config, "startX", startX);
		startY = num(config, "startY", startY);
		moves = list(config, "moves", moves);
		leftSprites = list(config, "leftSprites", leftSprites);
		rightSprites = list(config, "rightSprites", rightSprites);
		if (config.containsKey("tiers"))
			tiers = parseTiers((String)config.get("tiers"), 2);
		if (config.containsKey("upgrades"))
			upgrades = parseTiers((String)config.get("upgrades"), 0);
		introScene = text(config, "introScene", introScene);
		outroScene = text(config, "outroScene", outroScene);
		baseMagic = num(config, "baseMagic", baseMagic);
		baseVitality = num(config, "baseVitality", baseVitality);
		baseStamina = num(config, "baseStamina", baseStamina);
		baseSpirit = num(config, "baseSpirit", baseSpirit);
		baseSpeed = num(config, "baseSpeed", baseSpeed);
		attackPerStrength = num(config, "attackPerStrength", attackPerStrength);
		enPerEngineering = num(config, "enPerEngineering", enPerEngineering);
		hpPerConstitution = num(config, "hpPerConstitution", hpPerConstitution);
		erPerWillpower = num(config, "erPerWillpower", erPerWillpower);
		pointsPerLevel = num(config, "pointsPerLevel", pointsPerLevel);
		talentPointsPerLevel = num(config, "talentPointsPerLevel", talentPointsPerLevel);
		hpPerLevel = num(config, "hpPerLevel", hpPerLevel);
		enPerLevel = num(config, "enPerLevel", enPerLevel);
		attackPerLevel = num(config, "attackPerLevel", attackPerLevel);
		defensePerLevel = num(config, "defensePerLevel", defensePerLevel);
		// At least 1, so expToNext is never 0 and the loop in addExp always ends.
		expBase = Math.max(1, num(config, "expBase", expBase));
		skillTier1Level = num(config, "skillTier1Level", skillTier1Level);
		skillTier2Level = num(config, "skillTier2Level", skillTier2Level);
		// These keys are the starting attributes, not the current ones. load folds them in, and
		// resetAttributePoints returns to them.
		startStrength = num(config, "strength", startStrength);
		startEngineering = num(config, "engineering", startEngineering);
		startConstitution = num(config, "constitution", startConstitution);
		startWillpower = num(config, "willpower", startWillpower);
	}

	/**
	 * Recomputes equipment, maxHp and expToNext. A lower max HP cuts hp down to it.
	 */
	public final void updateStats() {
		equipment[0] = weapon;
		equipment[1] = armor;
		equipment[2] = shoes;
		equipment[3] = ring;
		int max = baseMaxHp + bonusMaxHp() + buffs.maxHp;
		// hp is cut only when the maximum drops. Example: max 120 -> 100 with hp 110 gives hp 100.
		// An hp above an unchanged maximum stays, which is what a save relies on.
		if (max < maxHp && hp > max)
			hp = Math.max(max, 0);
		maxHp = max;
		// Example: expBase 100 at level 3 gives 300. A level below 1 counts as 1.
		expToNext = Math.max(1, expBase * Math.max(level, 1));
	}

	/** 0..maxHp; the upper bound only once all four items are worn (a save sets hp first). */
	public final void setHp(int value) {
		// Recomputed first so the cap uses the current gear and buffs.
		updateStats();
		if (value > maxHp && isDressed())
			value = maxHp;
		hp = Math.max(value, 0);
	}

	public final void setEnergy(int value) {
		int max = maxEn();
		if (value > max && isDressed())
			value = max;
		energy = Math.max(value, 0);
	}

	/** Max EN: baseMaxEn + bonusMaxEn() + buffs.maxEn (the menu shows it / 100). */
	public final int maxEn() {
		return baseMaxEn + bonusMaxEn() + buffs.maxEn;
	}

	private boolean isDressed() {
		return weapon != null && armor != null && shoes != null && ring != null;
	}

	public final void setGold(int value) {
		gold = Math.max(value, 0);
	}

	public final void addGold(int amount) {
		setGold(gold + amount);
	}

	/** Adds experience and levels up as often as it reaches expToNext. */
	public final void addExp(int amount) {
		// exp never goes below 0. Example: expBase 100, level 1, exp 250: one level up leaves exp
		// 150 against expToNext 200, so the loop stops.
		exp = Math.max(exp + amount, 0);
		while (exp >= expToNext)
			levelUp();
	}

	/**
	 * One level more: a full experience bar is used up, points and base stats grow, and HP and
	 * EN are full again.
	 */
	public final void levelUp() {
		// When called directly without a full bar, exp is kept.
		if (exp >= expToNext)
			exp -= expToNext;
		level++;
		freePoints += pointsPerLevel;
		talentPoints += talentPointsPerLevel;
		baseMaxHp += hpPerLevel;
		baseMaxEn += enPerLevel;
		baseAttack += attackPerLevel;
		baseDefense += defensePerLevel;
		// Must come before the refill, so hp and energy are filled to the new maxima.
		updateStats();
		hp = maxHp;
		energy = maxEn();
	}

	/** The 5th skill is shown from this level on. */
	public final boolean unlockedSkillTier1() {
		return level >= skillTier1Level;
	}

	/** The 6th skill is shown from this level on. */
	public final boolean unlockedSkillTier2() {
		return level >= skillTier2Level;
	}

	public final void setStrength(int value) {
		// Only the change since the last set is applied. Example: share 3 -> 5 at rate 2 adds 4 to
		// baseAttack. A share of -1 only records the value.
		if (strengthShare >= 0)
			baseAttack += (value - strengthShare) * attackPerStrength;
		strengthShare = value;
		strength = value;
		updateStats();
	}

	public final void setEngineering(int value) {
		if (engineeringShare >= 0)
			baseMaxEn += (value - engineeringShare) * enPerEngineering;
		engineeringShare = value;
		engineering = value;
		updateStats();
	}

	public final void setConstitution(int value) {
		if (constitutionShare >= 0)
			baseMaxHp += (value - constitutionShare) * hpPerConstitution;
		constitutionShare = value;
		constitution = value;
		updateStats();
	}

	public final void setWillpower(int value) {
		if (willpowerShare >= 0)
			baseEr += (value - willpowerShare) * erPerWillpower;
		willpowerShare = value;
		willpower = value;
		updateStats();
	}

	/** Points spent on the attributes above their starting values go back to freePoints. */
	public final void resetAttributePoints() {
		// Only points above the start values come back. An attribute at or below its start is left
		// as it is.
		if (strength > startStrength) {
			freePoints += strength - startStrength;
			setStrength(startStrength);
		}
		if (engineering > startEngineering) {
			freePoints += engineering - startEngineering;
			setEngineering(startEngineering);
		}
		if (constitution > startConstitution) {
			freePoints += constitution - startConstitution;
			setConstitution(startConstitution);
		}
		if (willpower > startWillpower) {
			freePoints += willpower - startWillpower;
			setWillpower(startWillpower);
		}
	}

	/** All talent levels go back to talentPoints; the extra slots are no longer rolled. */
	public final void resetTalentPoints() {
		// The talent levels are refunded unclamped, just as they are stored.
		talentPoints += talentParry + talentDodge + talentValor + talentCounter + talentReckless + talentArmorBreak
				+ talentBlink + talentCombo + talentRevenge;
		talentParry = talentDodge = talentValor = talentCounter = talentReckless = talentArmorBreak = talentBlink
				= talentCombo = talentRevenge = 0;
		firstTalent = secondTalent = thirdTalent = -1;
	}

	public final void setTalentParry(int level) {
		talentParry = clampTalent(level);
	}

	public final void setTalentDodge(int level) {
		talentDodge = clampTalent(level);
	}

	public final void setTalentValor(int level) {
		talentValor = clampTalent(level);
	}

	public final void setTalentCounter(int level) {
		talentCounter = clampTalent(level);
	}

	public final void setTalentReckless(int level) {
		talentReckless = clampTalent(level);
	}

	public final void setTalentArmorBreak(int level) {
		talentArmorBreak = clampTalent(level);
	}

	public final void setTalentBlink(int level) {
		talentBlink = clampTalent(level);
	}

	public final void setTalentCombo(int level) {
		talentCombo = clampTalent(level);
	}

	public final void setTalentRevenge(int level) {
		talentRevenge = clampTalent(level);
	}

	private static int clampTalent(int level) {
		return level < 0 ? 0 : level > 3 ? 3 : level;
	}

	/*
	 * Equipping wears a one-piece copy of the item (the bag keeps its own stack); the caller puts
	 * the old item back into the bag. host is unused: the caller runs item.onEquip(host).
	 */

	public final void equipWeapon(Item item, RolePlayingCanvas host) {
		// Null empties the slot. isDressed() is then false, so there is no suit and hp and energy
		// lose their upper bound.
		weapon = item == null ? null : item.copy(1);
		updateSuit();
	}

	public final void equipArmor(Item item, RolePlayingCanvas host) {
		armor = item == null ? null : item.copy(1);
		updateSuit();
	}

	public final void equipShoes(Item item, RolePlayingCanvas host) {
		shoes = item == null ? null : item.copy(1);
		updateSuit();
	}

	public final void equipRing(Item item, RolePlayingCanvas host) {
		ring = item == null ? null : item.copy(1);
		updateSuit();
	}

	/** The suit row of the set all four worn items share (group > 0), if there is one. */
	private void updateSuit() {
		suit = null;
		if (isDressed()) {
			// A set bonus needs all four items of kind 2 sharing one group > 0. A group without a
			// suit name gives no suit.
			int set = weapon.group;
			if (set > 0 && weapon.kind == 2 && armor.kind == 2 && shoes.kind == 2 && ring.kind == 2
					&& armor.group == set && shoes.group == set && ring.group == set) {
				String name = Item.suitName(set);
				if (name != null)
					suit = new Item(name);
			}
		}
		// Always recomputed, so maxHp follows every gear change and cuts hp when it drops.
		updateStats();
	}

	/** Sum of one adjustment (Item.HP ...) over the worn items and the suit. */
	public final int gear(int adjustment) {
		int sum = 0;
		// Reads the slot fields, not equipment, so the sum is right even before updateStats
		// refreshes the array.
		for (int i = 0; i < 4; i++) {
			Item item = i == 0 ? weapon : i == 1 ? armor : i == 2 ? shoes : ring;
			if (item != null)
				sum += item.adjustment(adjustment);
		}
		if (suit != null)
			sum += suit.adjustment(adjustment);
		return sum;
	}

	public final int bonusMaxHp() {
		return gear(Item.HP);
	}

	public final int bonusMaxEn() {
		return gear(Item.EN);
	}

	public final int bonusEr() {
		return gear(Item.ER);
	}

	public final int bonusAttack() {
		return gear(Item.ATK);
	}

	public final int bonusDefense() {
		return gear(Item.DEF);
	}

	public final int bonusParry() {
		return gear(Item.PRY);
	}

	public final int bonusDodge() {
		return gear(Item.DDG);
	}

	// Battle stats: the fight scene adds each to its base field (baseMagic ...).

	/** Max EN as the menu shows it (/ 100). */
	public final int magicBonus() {
		// Integer division: a max EN of 1050 shows as 10.
		return maxEn() / 100;
	}

	/** Max HP with gear and buffs. */
	public final int vitalityBonus() {
		return maxHp;
	}

	/** EN recovery with gear. */
	public final int staminaBonus() {
		return baseEr + bonusEr();
	}

	public final int spiritBonus() {
		return willpower;
	}

	public final int getSpeed() {
		return baseSpeed;
	}

	/** Parry the battle adds to baseParry + bonusParry(): the buffs', as the menu shows it. */
	public final int gearAccuracy() {
		return buffs.parry;
	}

	/** Dodge the battle adds to baseDodge + bonusDodge(): the buffs', as the menu shows it. */
	public final int gearEvasion() {
		return buffs.dodge;
	}

	/** Valor: critical hits. */
	public final int baseCritChance() {
		return baseValorRate + gear(Item.VALOR_RATE);
	}

	/** Reckless. */
	public final int baseBlockChance() {
		return baseImpertinenceRate + gear(Item.IMPERTINENCE_RATE);
	}

	public final int baseCounterChance() {
		return baseCounterattackRate + gear(Item.COUNTERATTACK_RATE);
	}

	/** Blink. */
	public final int baseDodgeChance() {
		return baseTelesportRate + gear(Item.TELESPORT_RATE);
	}

	/** Armor break. */
	public final int baseStunChance() {
		return baseWeakenArmorRate + gear(Item.WEAKEN_ARMOR_RATE);
	}

	/** Combo. */
	public final int baseDrainChance() {
		return baseHitAgainRate + gear(Item.HIT_AGAIN_RATE);
	}

	/** Revenge. */
	public final int baseRegenChance() {
		return baseVengeanceRate + gear(Item.VENGEANCE_RATE);
	}

	/** `key=value` lines of a .str file. */
	private static Hashtable readConfig(String path) throws IOException {
		String[] lines = TextTable.readLines(path);
		Hashtable config = new Hashtable();
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// Same rule as NpcConfig: lines without a key are skipped, and a repeated key keeps
			// its last value.
			if (eq > 0)
				config.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
		}
		return config;
	}

	private static int num(Hashtable config, String key, int fallback) {
		String value = (String)config.get(key);
		// A value that cannot be read falls back just like a missing key.
		return value == null ? fallback : MathUtil.toInt(value, fallback);
	}

	private static String text(Hashtable config, String key, String fallback) {
		String value = (String)config.get(key);
		return value == null ? fallback : value;
	}

	/** "a|b|c"; an empty value gives no entries. */
	private static String[] list(Hashtable config, String key, String[] fallback) {
		String value = (String)config.get(key);
		if (value == null)
			return fallback;
		// An empty value clears the list rather than keeping the fallback.
		if (value.length() == 0)
			return new String[0];
		String[] parts = MathUtil.split(value, "|");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	/**
	 * "threshold,attack,defense,health|..." in rising thresholds; fewer than minimum valid tiers
	 * give the defaults (thresholds 100 and 300).
	 */
	private static Tier[] parseTiers(String value, int minimum) {
		String[] parts = value == null ? new String[0] : MathUtil.split(value, "|");
		Tier[] result = new Tier[parts.length];
		int n = 0;
		// MIN_VALUE lets any first threshold pass. A tier not above the last kept one is dropped,
		// so "100,..|50,..|300,.." keeps 100 and 300.
		int last = Integer.MIN_VALUE;
		for (int i = 0; i < parts.length; i++) {
			String[] f = MathUtil.split(parts[i], ",");
			// Entries with fewer than four fields are skipped.
			if (f.length < 4)
				continue;
			int threshold = MathUtil.toInt(f[0], 0);
			if (threshold <= last)
				continue;
			last = threshold;
			result[n++] = new Tier(threshold, MathUtil.toInt(f[1], 0), MathUtil.toInt(f[2], 0), MathUtil.toInt(f[3], 0));
		}
		// tiers ask for 2 valid entries, upgrades for 0, so upgrades may be empty but tiers never
		// are.
		if (n < minimum)
			return new Tier[] {new Tier(100, 2, 1, 10), new Tier(300, 4, 2, 20)};
		Tier[] tiers = new Tier[n];
		System.arraycopy(result, 0, tiers, 0, n);
		return tiers;
	}

	/** "name|description|price|stock|icon|script|sold|visible|minLevel|maxLevel"; empty = empty entry. */
	private static Shop parseShop(String value) {
		if (value.length() == 0)
			return new Shop();
		String[] f = MathUtil.split(value, "|");
		String[] g = new String[10];
		// Missing trailing fields read as "", which gives 0 for the numbers and false for the
		// flags.
		for (int i = 0; i < 10; i++)
			g[i] = i < f.length ? f[i].trim() : "";
		// Only the exact text "true" sets sold or visible.
		return new Shop(g[0], g[1], MathUtil.toInt(g[2], 0), MathUtil.toInt(g[3], 0), g[4], g[5], g[6].equals("true"),
				g[7].equals("true"), MathUtil.toInt(g[8], 0), MathUtil.toInt(g[9], 0));
	}
}
