package unnamed;

/**
 * Hero combatant whose stats come from HeroData. messages holds the full-health (0), win (1) and
 * tier (2) lines; null keeps it silent.
 */
public final class Player2 extends Entity {

	private String[] messages;

	private int currentIndex;


	public Player2(Assets assets, Stage stage, HeroData hero, String[] messages) {
		super(assets, hero.spriteName, hero.startX, hero.startY, stage);
		moves = hero.moves;
		upgrades = hero.upgrades;
		tiers = hero.tiers;
		leftSprites = hero.leftSprites;
		rightSprites = hero.rightSprites;

		if (messages != null) {
			this.messages = messages;
		}

		// Needs at least two tiers; the second tier's threshold is the experience cap.
		maxExperience = tiers[1].threshold;
		introScene = hero.introScene;
		outroScene = hero.outroScene;

		logger.log(new StringBuffer().append("lv=").append(hero.level).toString());
		logger.log(new StringBuffer().append("str=").append(hero.strength).toString());
		logger.log(new StringBuffer().append("eng=").append(hero.energy).toString());
		logger.log(new StringBuffer().append("con=").append(hero.constitution).toString());
		logger.log(new StringBuffer().append("wil=").append(hero.willpower).toString());

		attack = hero.baseAttack + hero.attackBonus();
		defense = hero.baseDefense + hero.defenseBonus();
		magic = hero.baseMagic + hero.magicBonus();
		accuracy = hero.baseAccuracy + hero.accuracyBonus();
		evasion = hero.baseEvasion + hero.evasionBonus();
		speed = hero.getSpeed();
		vitality = hero.baseVitality + hero.vitalityBonus();
		stamina = hero.baseStamina + hero.staminaBonus();
		spirit = hero.baseSpirit + hero.spiritBonus();
		accuracy += hero.gearAccuracy();
		evasion += hero.gearEvasion();
		critChance = hero.baseCritChance();
		blockChance = hero.baseBlockChance();
		counterChance = hero.baseCounterChance();
		dodgeChance = hero.baseDodgeChance();
		stunChance = hero.baseStunChance();
		drainChance = hero.baseDrainChance();
		regenChance = hero.baseRegenChance();
		equip(hero.equipment);
		critTier = hero.critTier;
		blockTier = hero.blockTier;
		counterTier = hero.counterTier;
		dodgeTier = hero.dodgeTier;
		stunTier = hero.stunTier;
		drainTier = hero.drainTier;
		regenTier = hero.regenTier;

		// Each tier from 1 to 3 adds a fixed bonus; any other value adds nothing.
		switch (hero.accuracyTier) {
			case 1:
				accuracy += 3;
				break;
			case 2:
				accuracy += 6;
				break;
			case 3:
				accuracy += 10;
				break;
			default:
				break;
		}

		switch (hero.evasionTier) {
			case 1:
				evasion += 3;
				break;
			case 2:
				evasion += 6;
				break;
			case 3:
				evasion += 10;
				break;
			default:
				break;
		}

		switch (critTier) {
			case 1:
				critChance += 13;
				break;
			case 2:
				critChance += 26;
				break;
			case 3:
				critChance += 40;
				break;
			default:
				break;
		}

		switch (blockTier) {
			case 1:
				blockChance += 17;
				break;
			case 2:
				blockChance += 34;
				break;
			case 3:
				blockChance += 50;
				break;
			default:
				break;
		}

		switch (counterTier) {
			case 1:
				counterChance += 13;
				break;
			case 2:
				counterChance += 26;
				break;
			case 3:
				counterChance += 40;
				break;
			default:
				break;
		}

		switch (dodgeTier) {
			case 1:
				dodgeChance += 11;
				break;
			case 2:
				dodgeChance += 22;
				break;
			case 3:
				dodgeChance += 33;
				break;
			default:
				break;
		}

		switch (stunTier) {
			case 1:
				stunChance += 8;
				break;
			case 2:
				stunChance += 16;
				break;
			case 3:
				stunChance += 25;
				break;
			default:
				break;
		}

		switch (drainTier) {
			case 1:
				drainChance += 10;
				break;
			case 2:
				drainChance += 20;
				break;
			case 3:
				drainChance += 30;
				break;
			default:
				break;
		}

		switch (regenTier) {
			case 1:
				regenChance += 7;
				break;
			case 2:
				regenChance += 14;
				break;
			case 3:
				regenChance += 20;
				break;
			default:
				break;
		}

		// Only the chances are capped, not accuracy or evasion: base 70 plus crit tier 3 gives
		// 110, which is stored as 100.
		critChance = Math.min(critChance, 100);
		blockChance = Math.min(blockChance, 100);
		counterChance = Math.min(counterChance, 100);
		dodgeChance = Math.min(dodgeChance, 100);
		stunChance = Math.min(stunChance, 100);
		drainChance = Math.min(drainChance, 100);
		regenChance = Math.min(regenChance, 100);
	}

	public final void applyUpgrade(int index) {
		apply(upgrades[index]);
	}

	/**
	 * The index is remembered so refresh() retries the same tier. The tier applies only once
	 * experience reaches its threshold.
	 */
	public final boolean tryUpgrade(int index) {
		currentIndex = index;

		if (experience >= tiers[index].threshold) {
			return apply(tiers[index]);
		}
		return false;
	}

	public final void refresh() {
		tryUpgrade(currentIndex);
	}

	public final void gainExperience(int amount) {
		// A zero gain goes straight through with no announcement.
		if (amount == 0) {
			super.gainExperience(amount);
		} else {
			int before = experience;
			int tier = 0;

			// This assumes tiers[0] sits below tiers[1]. Tier 0 means both thresholds were already
			// passed, so nothing is announced.
			if (before < tiers[1].threshold && before >= tiers[0].threshold) {
				tier = 2;
			} else if (before < tiers[0].threshold) {
				tier = 1;
			}

			super.gainExperience(amount);

			int after = experience;

			// announce the highest threshold crossed by this gain
			if (tier == 1) {
				if (after >= tiers[1].threshold) {
					battle.showTier(1);
					if (messages != null) {
						battle.say(messages[2], null);
					}
				} else if (after >= tiers[0].threshold) {
					battle.showTier(0);
					if (messages != null) {
						battle.say(messages[2], null);
					}
				}
			} else if (tier == 2 && after >= tiers[1].threshold) {
				battle.showTier(1);
				if (messages != null) {
					battle.say(messages[2], null);
				}
			}
		}
	}

	public final int rollDamage() {
		// Attack 57 gives a spread of 5 on either side. Below 10 the spread is 0 and damage is
		// fixed.
		int spread = attack / 10;
		return attack + Util.random(-spread, spread);
	}

	public final void onEnter() {
		super.onEnter();
		// The state is captured after the base entry runs, then this hero becomes the battle's
		// active one.
		savedState = captureState();
		battle.activeHero = this;
	}

	public final int getLowThreshold() {
		return tiers[0].threshold;
	}

	public final int getHighThreshold() {
		return tiers[1].threshold;
	}

	public final void setHealth(int health) {
		super.setHealth(health);

		// Every set that leaves health at maximum repeats the line, even when health was already
		// full.
		if (messages != null && this.health == getMaxHealth()) {
			battle.say(messages[0], null);
		}
	}

	public final void onWin() {
		if (messages != null) {
			battle.say(messages[1], null);
		}
	}
}
