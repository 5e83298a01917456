package unnamed;

/**
 * A block of the map. Raised it is solid and, when pushable, the hero can push it; lowered it is
 * flat. Frame 0 of its animation shows it raised, the last frame lowered. Raising or lowering tells
 * the host, which shows or hides the squirrels under it.
 */
public final class Guard extends Actor {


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
		pushable = raised;
		this.raised = raised;
		this.animation.setFrame(raised ? 0 : this.animation.frames.length - 1);
		this.animation.pause();
	}

	public final boolean isRaised() {
		return raised;
	}

	public final void setRaised(boolean raised) {
		this.raised = raised;
		animation.setFrame(raised ? 0 : animation.frames.length - 1);
		host.checkSquirrelVisibility(this);
	}

	/**
	 * A lowered block lets everything pass.
	 */
	public final boolean intersects(Sprite other, boolean zones, Zone[] hit) {
		return (raised || zones) && super.intersects(other, zones, hit);
	}

}
