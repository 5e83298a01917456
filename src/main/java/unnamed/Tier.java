package unnamed;

/**
 * Stat boost of a battle combatant: an upgrade, or a tier that experience unlocks once it reaches
 * threshold. Entity.apply adds attack, defense and health (to the maximum and the current value)
 * once per combatant.
 */
public final class Tier {


	/**
	 * The experience a tier needs before it unlocks; its boosts go on top of the base stats.
	 */
	public int threshold;
	public int attack;
	public int defense;
	public int health;


	public Tier(int threshold, int attack, int defense, int health) {
		this.threshold = threshold;
		this.attack = attack;
		this.defense = defense;
		this.health = health;
	}

}
