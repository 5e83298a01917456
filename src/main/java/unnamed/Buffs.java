package unnamed;

import java.util.Vector;

/**
 * The hero's timed buffs: copies of used items that still have time left. The public sums are
 * the adjustments of all active buffs; each update() counts the time down on the system clock
 * while not paused. A new Buffs is paused, like a new Ticker.
 */
public final class Buffs {


	public int maxHp, maxEn, attack, defense, parry, dodge;

	/** Active buff Items; getTime() is the ms left. */
	public Vector items = new Vector();

	public boolean paused = true;

	private long lastTime;

	private final Player owner;


	/** owner gets updateStats() whenever the sums may have changed; may be null. */
	public Buffs(Player owner) {
		this.owner = owner;
		// Starts paused; resume() resets lastTime, so time before the first resume never counts.
		lastTime = System.currentTimeMillis();
	}

	/**
	 * A used consumable with time left becomes a buff (a one-piece copy); a buff of the same
	 * name starts over instead of stacking. Items with time 0 only work through their script.
	 */
	public final void apply(Item item) {
		if (item == null || item.getTime() <= 0L)
			return;
		// Walks backwards so removals do not skip entries. A buff with the same name is replaced,
		// so the new one restarts the time rather than adding to it.
		for (int i = items.size() - 1; i >= 0; i--)
			if (((Item)items.elementAt(i)).name.equals(item.name))
				items.removeElementAt(i);
		items.addElement(item.copy(1));
		recompute();
	}

	public final void pause() {
		if (!paused) {
			// Charges the time up to the pause before stopping, otherwise it would be lost.
			countDown();
			paused = true;
		}
	}

	public final void resume() {
		if (paused) {
			paused = false;
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * Counts down (unless paused), drops the expired buffs and recomputes the sums, so buffs put
	 * into items directly (a loaded game) count from the next update on.
	 */
	public final void update() {
		if (!paused)
			countDown();
		recompute();
	}

	public final void clear() {
		items.removeAllElements();
		recompute();
	}

	private void countDown() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastTime;
		lastTime = now;
		// lastTime still moves to now, so a clock set backwards is absorbed instead of adding
		// time.
		if (elapsed <= 0L)
			return;
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = (Item)items.elementAt(i);
			long left = item.getTime() - elapsed;
			// A buff whose time reaches exactly 0 is dropped.
			if (left <= 0L)
				items.removeElementAt(i);
			else
				item.setTime(left);
		}
	}

	private void recompute() {
		// The sums are rebuilt from zero, so removing a buff needs no subtraction.
		maxHp = maxEn = attack = defense = parry = dodge = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item)items.elementAt(i);
			maxHp += item.hpAdj;
			maxEn += item.enAdj;
			attack += item.atkAdj;
			defense += item.defAdj;
			parry += item.pryAdj;
			dodge += item.ddgAdj;
		}
		// The owner is told on every update(), even when nothing changed.
		if (owner != null)
			owner.updateStats();
	}
}
