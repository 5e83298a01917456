/*
 * Two constructors build the two roles. The map constructor keeps the atlas and the host so the
 * hero can choose animations and run zone scripts. The battle constructor copies moves, upgrades
 * and tiers from the Player, adds base, bonus and gear values into each stat, adds fixed talent
 * amounts, and caps every chance at 100. On the map, state, direction, pushing and stairs all feed
 * refreshAnimation, which builds a sprite name and falls back to the plain state animation when
 * the atlas lacks that name. busy blocks that choice while playAnimation's single loop runs, and
 * update clears it once the animation pauses. In battle, gainExperience checks experience against
 * the two tier thresholds before and after a gain, and tryUpgrade stores its index so refresh can
 * retry it.
 */
package unnamed;

/**
 * The hero: on the map the walking sprite (states 0 stand, 1 walk, 2 run, 3 jump; animations
 * "<stand|walk|run|jump|push|stairs>_<up|down|left|right>"), in battle the combatant whose stats
 * come from the map's Player. messages holds the full-health (0), win (1) and tier (2) lines;
 * null keeps it silent.
 */
public final class Player2 extends Entity {

	private String[] messages;

	/**
	 * The last index passed to tryUpgrade, reused by refresh.
	 */
	private int currentIndex;

	private static final String[] STATES = { "stand", "walk", "run", "jump" };
	public int state;
	public boolean busy;
	public AnimationListener animationListener;
	private SpriteAtlas atlas;
	private RolePlayingCanvas host;
	/**
	 * The block taken to push. While it is non-null, the animation name becomes push_ and move
	 * drags the block along with the hero.
	 */
	private Guard pushing;
	private boolean stairs;
	/**
	 * Hold the zone and sprite whose script ran last, so enterZones runs a script only when the
	 * hero enters a different zone or sprite.
	 */
	private Zone lastZone;
	private Component lastOwner;


	public Player2(SpriteAtlas atlas, RolePlayingCanvas host, int x, int y) {
		super(atlas, "stand_down", x, y, null);
		this.atlas = atlas;
		this.host = host;
	}


	public Player2(SpriteAtlas assets, Stage stage, Player hero, String[] messages) {
		super(assets, hero.spriteName, hero.startX, hero.startY, stage);
		moves = hero.moves;
		upgrades = hero.upgrades;
		tiers = hero.tiers;
		leftSprites = hero.leftSprites;
		rightSprites = hero.rightSprites;

		if (messages != null) {
			this.messages = messages;
		}

		// maxExperience is the second tier threshold, so tiers must hold at least two entries or
		// this line throws.
		maxExperience = tiers[1].threshold;
		introScene = hero.introScene;
		outroScene = hero.outroScene;

		logger.log("lv=" + hero.level);
		logger.log("str=" + hero.strength);
		logger.log("eng=" + hero.engineering);
		logger.log("con=" + hero.constitution);
		logger.log("wil=" + hero.willpower);

		attack = hero.baseAttack + hero.bonusAttack();
		defense = hero.baseDefense + hero.bonusDefense();
		magic = hero.baseMagic + hero.magicBonus();
		accuracy = hero.baseParry + hero.bonusParry();
		evasion = hero.baseDodge + hero.bonusDodge();
		speed = hero.getSpeed();
		vitality = hero.baseVitality + hero.vitalityBonus();
		stamina = hero.baseStamina + hero.staminaBonus();
		spirit = hero.baseSpirit + hero.spiritBonus();
		// Gear accuracy and evasion are added on top of the base-plus-bonus sums, and the talent
		// switches below add still more.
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
		critTier = hero.talentValor;
		blockTier = hero.talentReckless;
		counterTier = hero.talentCounter;
		dodgeTier = hero.talentBlink;
		stunTier = hero.talentArmorBreak;
		drainTier = hero.talentCombo;
		regenTier = hero.talentRevenge;

		// Talent levels 1 to 3 add fixed amounts, and any other level, 0 included, adds nothing.
		// For example, talentParry 2 adds 6 to accuracy.
		switch (hero.talentParry) {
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

		switch (hero.talentDodge) {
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

		// The proc talents raise their chance percentages in the same way; for example, critTier 3
		// adds 40 to critChance.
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

		// Caps each chance after all additions. A base critChance of 70 with critTier 3 reaches
		// 110 and is kept at 100. No lower bound is applied.
		critChance = Math.min(critChance, 100);
		blockChance = Math.min(blockChance, 100);
		counterChance = Math.min(counterChance, 100);
		dodgeChance = Math.min(dodgeChance, 100);
		stunChance = Math.min(stunChance, 100);
		drainChance = Math.min(drainChance, 100);
		regenChance = Math.min(regenChance, 100);
	}

	public final void applyUpgrade(int index) {
		// Applies upgrades[index] with no experience check, unlike tryUpgrade.
		apply(upgrades[index]);
	}

	public final boolean tryUpgrade(int index) {
		// Stored before the threshold test, so refresh retries this index even when the upgrade
		// fails now.
		currentIndex = index;

		// Returns apply's result only once experience has reached this tier's threshold. An index
		// beyond tiers throws.
		if (experience >= tiers[index].threshold) {
			return apply(tiers[index]);
		}
		return false;
	}

	public final void refresh() {
		tryUpgrade(currentIndex);
	}

	public final void gainExperience(int amount) {
		// A zero gain goes straight to the superclass and skips the tier bookkeeping.
		if (amount == 0) {
			super.gainExperience(amount);
		} else {
			int before = experience;
			// tier records the band before the gain: 1 is below tiers[0], 2 is from tiers[0] up to
			// tiers[1], and 0 is at or above tiers[1], which announces nothing.
			int tier = 0;

			if (before < tiers[1].threshold && before >= tiers[0].threshold) {
				tier = 2;
			} else if (before < tiers[0].threshold) {
				tier = 1;
			}

			super.gainExperience(amount);

			int after = experience;

			// announce the highest threshold crossed by this gain
			if (tier == 1) {
				// With thresholds 100 and 300, experience 50 gaining 400 ends at 450, so only
				// showTier(1) is called. The crossing of tier 0 is not shown separately.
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
		// The spread is a tenth of attack, truncated. Attack 57 gives spread 5, so the roll is
		// drawn between 52 and 62. Below 10 attack the spread is 0 and the damage is exactly
		// attack.
		int spread = attack / 10;
		return attack + MathUtil.random(-spread, spread);
	}

	public final void onEnter() {
		super.onEnter();
		// savedState is captured after super.onEnter, so it reflects whatever that call set up.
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

		// Tests the health field as it stands after super.setHealth, not the argument passed in.
		if (messages != null && this.health == getMaxHealth()) {
			battle.say(messages[0], null);
		}
	}

	public final void onWin() {
		if (messages != null) {
			battle.say(messages[1], null);
		}
	}

	public static boolean isRunMode() {
		return Game.runMode;
	}

	/**
	 * force sets the state's animation again even when the state is unchanged; animate false
	 * holds it on its first frame.
	 */
	public final void setState(int state, boolean force, boolean animate) {
		// Stairs mode is left only on a real state change. Setting the same state again keeps the
		// stairs animation.
		if (state != this.state)
			stairs = false;
		this.state = state;
		refreshAnimation(force);
		if (animate)
			animation.start();
		else {
			// Without animate, the animation is rewound to frame 0 and paused.
			animation.setFrame(0);
			animation.pause();
		}
	}

	public final void setDirection(int direction) {
		// A direction of zero or below is ignored and the last facing is kept. refreshAnimation
		// reads 1 as up, 4 as left, 8 as right and anything else as down.
		if (direction > 0) {
			this.direction = direction;
			refreshAnimation(false);
		}
	}

	private void refreshAnimation(boolean force) {
		// Nothing replaces a one-shot animation while it plays; update calls this with force once
		// that animation pauses.
		if (busy)
			return;
		String dir = direction == 1 ? "up" : direction == 4 ? "left" : direction == 8 ? "right" : "down";
		// pushing outranks stairs, and stairs outranks state. For example, state 1 facing 8 while
		// pushing gives push_right.
		String name = (pushing != null ? "push" : stairs ? "stairs" : STATES[state]) + "_" + dir;
		// When the atlas lacks the name, it falls back to stand, walk or run, and jump (3) maps to
		// run_. The fallback must exist, or copy on the null result throws.
		if (atlas.findSprite(name) == null)
			name = STATES[Math.min(state, 2)] + "_" + dir;
		// Only a new name or force replaces the animation, so repeated calls do not restart it.
		if (force || animation == null || !animation.name.equals(name)) {
			setAnimation(atlas.findSprite(name).copy());
			animation.listener = animationListener;
		}
	}

	public final boolean isPushing() {
		return pushing != null;
	}

	public final void release() {
		pushing = null;
		refreshAnimation(false);
	}

	/**
	 * Clears the map state without touching the animation. lastOwner is kept, but a null lastZone
	 * makes the next zone the hero touches run its script again.
	 */
	public final void resetState() {
		pushing = null;
		busy = false;
		stairs = false;
		lastZone = null;
		state = 0;
	}

	/**
	 * The block right in front: a raised pushable one is taken to push, another one is raised or
	 * lowered. True if the block was in front.
	 */
	public final boolean interact(Guard guard) {
		// Locked blocks and blocks not within 4 pixels ahead are ignored.
		if (guard.locked || !inFront(guard))
			return false;
		// A block that is not pushable, or is lowered, toggles between raised and lowered instead.
		if (guard.pushable && guard.isRaised()) {
			pushing = guard;
			refreshAnimation(false);
		} else
			guard.setRaised(!guard.isRaised());
		return true;
	}

	/**
	 * Pushes a block in front one block length on.
	 */
	public final void push(Guard guard) {
		int[] box = guard.getBox();
		if (box != null && guard.pushable && !guard.locked && inFront(guard)) {
			// Moves the block on the host map's layer 1 by box[2] when facing left or right
			// (direction above 2), and by box[3] when facing up or down.
			guard.move(host.map.layers[1], direction, direction > 2 ? box[2] : box[3], 0, 0, false, false, false);
			guard.pushed = true;
		}
	}

	private boolean inFront(Guard guard) {
		// Shifts the hero's box 4 pixels toward the facing direction and tests it against the
		// block's box. A null box on either side means the block is not in front.
		int[] box = getBox(), other = guard.getBox();
		if (box == null || other == null)
			return false;
		box[0] += direction == 4 ? -4 : direction == 8 ? 4 : 0;
		box[1] += direction == 1 ? -4 : direction == 2 ? 4 : 0;
		return Sprite.overlap(box, other[0], other[1], other[2], other[3]);
	}

	/**
	 * A pushed block goes first; turning away lets it go.
	 */
	public final void move(SpriteMap layer, int dir, int speed, int tolerance, int speed2, boolean ghost, boolean unbounded, boolean path) {
		if (pushing != null) {
			// Moving in any direction other than the one faced lets the block go. Otherwise the
			// block moves first and is marked pushed.
			if (dir != direction)
				release();
			else {
				pushing.move(layer, dir, speed, 0, 0, false, false, false);
				pushing.pushed = true;
			}
		}
		// While a block is still held, tolerance is forced to 0.
		super.move(layer, dir, speed, pushing != null ? 0 : tolerance, speed2, ghost, unbounded, path);
	}

	/**
	 * Runs the script of a zone the hero has just stepped into, with the zone's sprite as parent.
	 */
	protected final void enterZones(SpriteMap layer) {
		// A one-element holder that intersects fills with the zone it hit.
		Zone[] hit = new Zone[1];
		Component owner = null;
		// The loop stops at the first sprite whose zone the hero touches, so later sprites are not
		// checked.
		for (int i = 0; i < layer.getSpriteCount() && owner == null; i++) {
			Component c = layer.getSprite(i);
			if (c instanceof Sprite && intersects((Sprite)c, true, hit))
				owner = c;
		}
		if (owner == null)
			lastZone = null;
		else if (owner != lastOwner || !hit[0].equals(lastZone)) {
			lastZone = hit[0];
			lastOwner = owner;
			host.runScript(hit[0].name, owner);
		}
	}

	public final void startStairs() {
		stairs = true;
		refreshAnimation(false);
	}

	/**
	 * Plays the animation once; the hero is busy until it ends.
	 */
	public final void playAnimation(String name) {
		setAnimation(atlas.findSprite(name).copy());
		animation.setLoopCount(1);
		animation.listener = animationListener;
		// busy keeps refreshAnimation from replacing this single loop until update finds the
		// animation paused.
		busy = true;
	}

	public final void setSequence(String name, int loops) {
		// Unlike playAnimation, this does not set busy, so a later state or direction change can
		// replace the sequence.
		setAnimation(atlas.findSprite(name).copy());
		animation.setLoopCount(loops);
		animation.listener = animationListener;
	}

	public final void setPosition(int x, int y) {
		setX(x);
		setY(y);
	}

	public final boolean update() {
		super.update();
		// Once playAnimation's loop has ended and paused, busy is cleared and the state animation
		// is forced back.
		if (busy && animation.paused) {
			busy = false;
			refreshAnimation(true);
		}
		return true;
	}
}
