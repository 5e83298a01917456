package unnamed;

/**
 * A sprite that walks on a map layer and is stopped by the solid boxes of the other sprites
 * there. direction is 1 up, 2 down, 4 left, 8 right.
 */
public class Actor extends Sprite {


	private static final int PATH_SLIDE = 16;

	public int direction = 2;


	public Actor(Animation animation, int x, int y) {
		super(animation, x, y);
	}

	/**
	 * Moves up to speed px in dir. Blocked, it slides sideways to get round the corner, by up to
	 * tolerance px (at most speed2 a step), or with path set by up to PATH_SLIDE px, else it moves as
	 * far as it can. A ghost goes through everything, unbounded may leave the layer. Then the
	 * actor's enterZones runs.
	 */
	public void move(SpriteMap layer, int dir, int speed, int tolerance, int speed2, boolean ghost, boolean unbounded, boolean path) {
		// Any dir other than 1, 2, 4 or 8 gives dx = dy = 0: the actor stays put, but the bounds
		// clamp and enterZones still run.
		int dx = dir == 4 ? -1 : dir == 8 ? 1 : 0;
		int dy = dir == 1 ? -1 : dir == 2 ? 1 : 0;
		int step = speed;
		if (!ghost) {
			step = 0;
			// Steps one pixel at a time so the actor stops flush against the obstacle. Each test
			// scans the whole layer, so this costs up to speed scans.
			while (step < speed && !blocked(layer, x + dx * (step + 1), y + dy * (step + 1)))
				step++;
			if (path)
				tolerance = Math.max(tolerance, PATH_SLIDE);
			// Sliding is tried only when not even one pixel forward is free. A partly free move
			// just stops short.
			if (step == 0 && speed > 0 && tolerance > 0) {
				int slide = Math.min(tolerance, speed2 > 0 ? speed2 : tolerance);
				for (int s = 1; s <= tolerance; s++) {
					// Probes the full forward distance shifted sideways by s; swapping dx and dy
					// gives the perpendicular. For example, moving right with speed 4, s 3 and
					// slide 2 probes (x+4, y+3), then shifts y by 2 without moving forward.
					if (!blocked(layer, x + dx * speed + dy * s, y + dy * speed + dx * s)) {
						setX(x + dy * Math.min(s, slide));
						setY(y + dx * Math.min(s, slide));
						break;
					}
					if (!blocked(layer, x + dx * speed - dy * s, y + dy * speed - dx * s)) {
						setX(x - dy * Math.min(s, slide));
						setY(y - dx * Math.min(s, slide));
						break;
					}
				}
			}
		}
		int nx = x + dx * step, ny = y + dy * step;
		if (!unbounded) {
			// The upper bound is inclusive, so the point may rest exactly on the right or bottom
			// edge.
			nx = Math.max(0, Math.min(nx, layer.getWidth()));
			ny = Math.max(0, Math.min(ny, layer.getHeight()));
		}
		setX(nx);
		setY(ny);
		enterZones(layer);
	}

	/**
	 * Whether this actor, put at (px, py), would overlap a solid sprite of the layer.
	 */
	public final boolean blocked(SpriteMap layer, int px, int py) {
		// The probe position is written into x and y for the overlap test and put back before
		// returning, so the actor itself never moves here.
		int ox = x, oy = y;
		x = px;
		y = py;
		boolean hit = false;
		for (int i = 0; i < layer.getSpriteCount() && !hit; i++) {
			Component c = layer.getSprite(i);
			// A non-Sprite component never blocks, and the actor never blocks itself.
			hit = c instanceof Sprite && c != this && isSolid((Sprite)c) && intersects((Sprite)c, false, null);
		}
		x = ox;
		y = oy;
		return hit;
	}

	/**
	 * Whether other stops this actor: every sprite with a solid box does, but a lowered block.
	 */
	protected boolean isSolid(Sprite other) {
		// Every sprite other than a Guard counts as solid here; a Guard counts only while
		// isRaised().
		return !(other instanceof Guard) || ((Guard)other).isRaised();
	}

	/**
	 * Called after every move; only the hero runs the zones it steps into.
	 */
	protected void enterZones(SpriteMap layer) {
	}

}
