/*
 * Places a map critter that sits on one of its remembered spots and flees when triggered.
 * addInitialPosition collects the spots not covered by the hero or a block, then moves the critter
 * to a random one. addVisibilityRegion attaches zones named squirrel.guard() to every frame. By
 * day, guard plays a fear animation whose loop callback starts the run; otherwise it starts
 * running at once. update then walks the critter along the waypoint list chosen by its facing.
 * Once that list is used up, the critter stops updating and reports no overlap.
 */
package unnamed;

import java.util.Vector;

public final class Squirrel extends Sprite implements AnimationListener {

	private SpriteAtlas assets;
	private RolePlayingCanvas level;

	private Vector path;
	private Vector fearPath;
	private Vector runPath;

	private int facing;
	private int pathState;
	private int stepX;
	private int stepY;


	public Squirrel(SpriteAtlas assets, RolePlayingCanvas level, int x, int y) {
		super(assets.findSprite(MathUtil.chance(1, 2)
			? "squirrelstand_left"
			: "squirrelstand_right"), x, y);

		this.assets = assets;
		this.level = level;

		path = new Vector();
		fearPath = new Vector();
		runPath = new Vector();
		// Seeding the start position keeps path non-empty, so addInitialPosition always has a spot to pick.
		path.addElement(new int[] {
			x, y });
		pathState = 0;

		if (animation.frames.length > 0) {
			// Starts on a random frame: random(1, n) - 1 covers 0 to n - 1.
			animation.setFrame(MathUtil.random(1, animation.frames.length) - 1);
		}
	}

	public final void addInitialPosition(int x, int y) {
		Sprite player = level.playerSprite;
		Vector guards = level.blockList;

		setX(x);
		setY(y);

		boolean blocked = false;

		// Either of the hero's two intersection tests marks this spot blocked, and so does overlap
		// with any block in blockList.
		if (player.intersects(this, false, null) || player.intersects(this, true, null)) {
			blocked = true;
		}

		int size = guards.size();
		for (int i = 0; i < size; i++) {
			if (((Guard)guards.elementAt(i)).intersects(this, false, null)) {
				blocked = true;
				break;
			}
		}

		// only free positions are remembered; the squirrel then sits on a random remembered one
		if (!blocked) {
			path.addElement(new int[] { x, y });
		}

		// Picks from path, which always holds at least the constructor's start, even when this
		// spot was rejected.
		int[] target = (int[])path.elementAt(MathUtil.random(0, path.size() - 1));
		setX(target[0]);
		setY(target[1]);
	}

	public final void addVisibilityRegion(int x, int y, int w, int h) {
		Frame[] frames = animation.frames;
		for (int i = 0; i < frames.length; i++) {
			// Each frame gets its own Zone with the same rectangle. The zone's name is the script
			// that the hero's enterZones runs.
			frames[i].addZone(new Zone(x, y, w, h, "squirrel.guard()"));
		}
	}

	public final void addWaypoint(int x, int y, int type) {
		// Type 0 fills the list used when facing is 0, and type 1 the list used when facing is 1.
		// Other types are dropped.
		switch (type) {
			case 0:
				fearPath.addElement(new int[] { x, y });
				break;
			case 1:
				runPath.addElement(new int[] { x, y });
				break;
		}
	}

	public final void guard() {
		if (level.daytime) {
			// Reacts only while still waiting; a squirrel already running or finished ignores
			// guard.
			if (pathState == 0) {
				facing = (x > level.playerSprite.x) ? 0 : 1;
				setAnimation(assets.findSprite(
						(facing == 0)
							? "squirrelfear_left"
							: "squirrelfear_right")
					.copy());
				// Makes onLoop switch to running once the fear animation loops.
				animation.listener = this;
			}
		} else {
			startRunning();
		}
	}

	public final void startRunning() {
		if (pathState == 0) {
			// Facing 0 means the squirrel is right of the hero, and it picks the _right run
			// animation.
			facing = (x > level.playerSprite.x) ? 0 : 1;
			setAnimation(assets.findSprite(
					(facing == 0)
						? "squirrelrun_right"
						: "squirrelrun_left")
				.copy());
			pathState = 1;
		}
	}

	public final boolean update() {
		// Finished: the squirrel neither moves nor advances its animation.
		if (pathState == 2) {
			return true;
		}

		if (pathState == 1) {
			int curX = x;
			int curY = y;

			// A zero remaining step means the last target was reached, so the next waypoint is
			// taken from the front of the list chosen by facing.
			if (stepX == 0 && stepY == 0) {
				int[] next = null;

				switch (facing) {
					case 0:
						if (fearPath.size() > 0) {
							next = (int[])fearPath.firstElement();
							fearPath.removeElementAt(0);
						}
						break;
					case 1:
						if (runPath.size() > 0) {
							next = (int[])runPath.firstElement();
							runPath.removeElementAt(0);
						}
						break;
					default:
						break;
				}

				if (next == null) {
					pathState = 2;
					return true;
				}
				// The step holds the remaining offset to the target and is counted down as the
				// squirrel moves.
				stepX = next[0] - curX;
				stepY = next[1] - curY;
			} else {
				int absX = Math.abs(stepX);
				int absY = Math.abs(stepY);

				// full speed along the longer axis, the shorter one scaled in 10-bit fixed point
				if (absX > absY) {
					int min = Math.min(Game.moveSpeed, absX);
					// Step (20, 5) with moveSpeed 4 gives min 4 and frac = (5<<10)*4/20>>10 = 1.
					// The squirrel moves (4, 1), leaving (16, 4). Rounding leftovers on the short
					// axis are covered later, once that axis becomes the longer one.
					int frac = ((absY << 10) * min / absX) >> 10;

					if (stepX > 0) {
						setX(curX + min);
						stepX -= min;
					} else if (stepX < 0) {
						setX(curX - min);
						stepX += min;
					}

					if (stepY > 0) {
						setY(curY + frac);
						stepY -= frac;
					} else if (stepY < 0) {
						setY(curY - frac);
						stepY += frac;
					}
				} else {
					// Ties in length also land here, moving at full speed on y.
					int min = Math.min(Game.moveSpeed, absY);
					int frac = ((absX << 10) * min / absY) >> 10;

					if (stepX > 0) {
						setX(curX + frac);
						stepX -= frac;
					} else if (stepX < 0) {
						setX(curX - frac);
						stepX += frac;
					}

					if (stepY > 0) {
						setY(curY + min);
						stepY -= min;
					} else if (stepY < 0) {
						setY(curY - min);
						stepY += min;
					}
				}
			}
		}

		return super.update();
	}

	public final boolean overlaps(int x, int y, int w, int h, int dx, int dy) {
		// A finished squirrel reports no overlap at all.
		if (pathState == 2) {
			return false;
		}
		return super.overlaps(x, y, w, h, dx, dy);
	}

	/**
	 * Fires when the fear animation loops and switches to running with the same mapping
	 * startRunning uses.
	 */
	public final void onLoop(Animation anim) {
		setAnimation(assets.findSprite(
				(facing == 0)
					? "squirrelrun_right"
					: "squirrelrun_left")
			.copy());
		pathState = 1;
	}

	public final void onComplete() {
	}
}
