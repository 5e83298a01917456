package unnamed;

/**
 * A block of the map. Raised it is solid and shown and, when pushable, the hero can push it;
 * lowered it is sunk and lets everything pass. Raising or lowering tells the host, which shows or
 * hides the squirrels under it.
 */
public final class Guard extends Actor {


	/**
	 * The spot the block was placed at; the current position may differ once it has been pushed.
	 */
	public int originX, originY;
	public boolean pushable;
	public boolean pushed;
	public boolean locked;
	private boolean raised;
	private final RolePlayingCanvas host;


	public Guard(SpriteAtlas atlas, Animation animation, RolePlayingCanvas host, int x, int y, boolean raised) {
		super(animation.copy(), x, y);
		this.host = host;
		originX = x;
		originY = y;
		// A block that starts sunk is not pushable; only one that starts raised is.
		pushable = raised;
		this.raised = raised;
	}

	public final boolean isRaised() {
		return raised;
	}

	/**
	 * Always tells the host, even when the state does not change, so the squirrels under it are
	 * shown or hidden again.
	 */
	public final void setRaised(boolean raised) {
		this.raised = raised;
		host.checkSquirrelVisibility(this);
	}

	public final boolean overlaps(int ox, int oy, int dx, int dy, int w, int h) {
		return raised && super.overlaps(ox, oy, dx, dy, w, h);
	}

	/**
	 * A lowered block lets everything pass.
	 */
	public final boolean intersects(Sprite other, boolean zones, Zone[] hit) {
		return (raised || zones) && super.intersects(other, zones, hit);
	}

}
