package unnamed;

/**
 * Countdown timer on the system clock. A new Ticker is paused with its whole duration left;
 * start() runs it, pause() freezes the time left and reset() begins the period again.
 */
public class Ticker {


	public long duration;
	public boolean paused;
	private long left;
	private long startedAt;


	public Ticker(long duration) {
		this.duration = duration;
		left = duration;
		paused = true;
	}

	/**
	 * Time left in ms, never below 0.
	 */
	public final long remaining() {
		long r = paused ? left : left - (System.currentTimeMillis() - startedAt);
		return r > 0L ? r : 0L;
	}

	public final void reset() {
		left = duration;
		startedAt = System.currentTimeMillis();
	}

	public final void start() {
		if (paused) {
			paused = false;
			startedAt = System.currentTimeMillis();
		}
	}

	public final void pause() {
		if (!paused) {
			left = remaining();
			paused = true;
		}
	}

	public final void setRemaining(long remaining) {
		left = remaining;
		startedAt = System.currentTimeMillis();
	}

	public final void finish() {
		setRemaining(0L);
	}

}
