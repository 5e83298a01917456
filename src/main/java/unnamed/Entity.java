package unnamed;

import java.util.Vector;

/**
 * Battle combatant: stats, chances in percent, health and experience. Enemies are plain Entity
 * instances built by Stage from /str/enemy.str; the hero is Player2. x, y is the point the
 * combatant stands on.
 */
public class Entity extends Actor {


	/** Name shown in the battle (enemies: first column of the enemy table). */
	public String displayName;
	public String[] moves;
	public String[] leftSprites;
	public String[] rightSprites;
	public Tier[] upgrades;
	public Tier[] tiers;
	/** Cap of experience; 0 means no cap. */
	public int maxExperience;
	public String introScene;
	public String outroScene;
	/** Where log lines go; the battle itself. Null outside a battle. */
	public Stage logger;
	public Stage battle;

	public int attack, defense, magic, accuracy, evasion, speed, vitality, stamina, spirit;
	public int critChance, blockChance, counterChance, dodgeChance, stunChance, drainChance, regenChance;
	public int critTier, blockTier, counterTier, dodgeTier, stunTier, drainTier, regenTier;
	public int experience;
	public int health;
	public int[] savedState;
	public Item[] equipment;
	/** Experience and gold the winner gets for beating this combatant. */
	public int rewardExperience;
	public int rewardGold;
	/** Set by a stunning hit: the next turn is skipped. */
	public boolean stunned;

	/** Tiers already applied (compared by identity). */
	private Vector applied = new Vector();


	/**
	 * Combatant drawn with a copy of the atlas animation spriteName. stage may be null outside a
	 * battle.
	 */
	public Entity(SpriteAtlas atlas, String spriteName, int x, int y, Stage stage) {
		// Throws IllegalArgumentException if the atlas has no such sprite.
		super(sprite(atlas, spriteName), x, y);
		battle = stage;
		logger = stage;
	}

	private static Animation sprite(SpriteAtlas atlas, String name) {
		Animation animation = atlas.findSprite(name);
		if (animation == null)
			throw new IllegalArgumentException("no sprite " + name);
		return animation.copy();
	}

	/**
	 * Keeps the worn items. Their bonuses are already in the stats the combatant was built with:
	 * the hero's come from the map Player's bonus methods.
	 */
	public void equip(Item[] equipment) {
		this.equipment = equipment;
	}

	/**
	 * Applies the tier once: later calls with the same tier do nothing. Returns true if it changed
	 * a stat.
	 */
	public boolean apply(Tier tier) {
		// A null tier is ignored. A tier already in applied adds nothing more.
		if (tier == null || applied.contains(tier))
			return false;
		applied.addElement(tier);
		attack += tier.attack;
		defense += tier.defense;
		// vitality is the maximum health, so tier.health raises the cap as well.
		vitality += tier.health;
		// Only a living combatant's health changes, and a tier never takes it below 1. For
		// example, health 5 with tier.health -10 gives 1; a defeated one stays at 0.
		if (health > 0)
			health = Math.max(1, Math.min(health + tier.health, getMaxHealth()));
		return tier.attack != 0 || tier.defense != 0 || tier.health != 0;
	}

	/**
	 * Adds experience, kept within 0..maxExperience (no upper cap when maxExperience is 0).
	 */
	public void gainExperience(int amount) {
		experience += amount;
		// For example, with a cap of 100, experience 90 plus 30 gives 100. A negative amount never
		// takes it below 0.
		if (maxExperience > 0 && experience > maxExperience)
			experience = maxExperience;
		if (experience < 0)
			experience = 0;
	}

	/**
	 * Called when the combatant enters the battle: clears the stun, fills health if it has none
	 * yet and starts the animation.
	 */
	public void onEnter() {
		stunned = false;
		// Health carried in from earlier is kept; only an empty combatant is filled.
		if (health <= 0)
			health = getMaxHealth();
		if (animation != null)
			animation.start();
	}

	/**
	 * Health clamped to 0..getMaxHealth().
	 */
	public void setHealth(int health) {
		this.health = Math.max(0, Math.min(health, getMaxHealth()));
	}

	public int getMaxHealth() {
		return vitality;
	}

	public final boolean isDefeated() {
		return health <= 0;
	}

	/**
	 * Damage before the defender's defense: attack plus or minus attack/10.
	 */
	public int rollDamage() {
		// Integer division: attack 25 gives spread 2, and attack below 10 gives no variation at
		// all.
		int spread = attack / 10;
		return attack + MathUtil.random(-spread, spread);
	}

	/**
	 * Called once when this combatant's side wins.
	 */
	public void onWin() {
	}

	/**
	 * Called on the combatant's turns.
	 */
	public void refresh() {
	}

	/**
	 * health, experience, attack, defense, accuracy, evasion and the seven chances.
	 */
	public int[] captureState() {
		// The index order is fixed, so whatever reads savedState must use the same order.
		// Vitality, magic and the tiers are not included.
		return new int[] {health, experience, attack, defense, accuracy, evasion, critChance, blockChance,
			counterChance, dodgeChance, stunChance, drainChance, regenChance};
	}

}
