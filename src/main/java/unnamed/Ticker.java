package unnamed;

/**
 * Timer on the system clock that counts the time it has run against its duration. A new Ticker
 * is paused and has run for no time; start() runs it, pause() holds it, reset() stops it and
 * begins the period again. duration may change at any time: remaining() is what is left of the
 * current duration.
 */
public class Ticker {


	public long duration;
	public boolean paused;
	private long elapsed;
	private long startedAt;


	public Ticker(long duration) {
		this.duration = duration;
		paused = true;
	}

	/**
	 * Time left in ms, never below 0.
	 */
	public final long remaining() {
		// While running, the time since the last start adds to what was banked.
		long run = paused ? elapsed : elapsed + System.currentTimeMillis() - startedAt;
		// For example, a duration of 500 with 620 run gives 0.
		return run < duration ? duration - run : 0L;
	}

	public final void reset() {
		elapsed = 0L;
		paused = true;
	}

	public final void start() {
		// Starting a ticker that is already running does not restart it.
		if (paused) {
			paused = false;
			startedAt = System.currentTimeMillis();
		}
	}

	public final void pause() {
		if (!paused) {
			elapsed += System.currentTimeMillis() - startedAt;
			paused = true;
		}
	}

	public final void setRemaining(long remaining) {
		// This leaves paused as it is; a remaining longer than duration makes elapsed negative,
		// and remaining() still returns the value given.
		elapsed = duration - remaining;
		startedAt = System.currentTimeMillis();
	}

	public final void finish() {
		setRemaining(0L);
	}

}
