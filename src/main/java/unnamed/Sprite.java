package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated component. The solid body and the script zones come from the current frame, placed
 * relative to (x, y).
 */
public class Sprite extends Component {


	public Animation animation;


	public Sprite(Animation animation, int x, int y) {
		setAnimation(animation);
		setX(x);
		setY(y);
	}

	/**
	 * The animation starts playing.
	 */
	public void setAnimation(Animation animation) {
		this.animation = animation;
		// A null animation is allowed: update, paint, getBox and the overlap tests then do nothing
		// or report nothing.
		if (animation != null)
			animation.start();
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
		// height is set on every move, so it always equals y.
		height = y;
	}

	public boolean update() {
		if (animation != null)
			animation.update();
		return true;
	}

	/**
	 * The solid box {x, y, w, h} in map coordinates, or null when the current frame has none.
	 */
	public final int[] getBox() {
		Frame frame = animation == null ? null : animation.currentAction();
		if (frame == null || frame.box == null)
			return null;
		// The box offsets are relative to x, y. Each call returns a new array.
		return new int[] { x + frame.box[0], y + frame.box[1], frame.box[2], frame.box[3] };
	}

	/**
	 * With zones false: whether the two solid boxes overlap. With zones true: whether this box
	 * overlaps one of the other's script zones, which goes to hit[0] when hit is given.
	 */
	public boolean intersects(Sprite other, boolean zones, Zone[] hit) {
		int[] box = getBox();
		// A sprite never hits itself, and one without a solid box hits nothing in either mode.
		if (box == null || other == this)
			return false;
		if (!zones) {
			int[] b = other.getBox();
			return b != null && overlap(box, b[0], b[1], b[2], b[3]);
		}
		Frame frame = other.animation == null ? null : other.animation.currentAction();
		if (frame != null) {
			for (int i = 0; i < frame.zones.size(); i++) {
				Zone z = (Zone)frame.zones.elementAt(i);
				// Zones are tested in the frame's order, and the first one that overlaps is
				// reported.
				if (overlap(box, other.x + z.x, other.y + z.y, z.w, z.h)) {
					if (hit != null)
						hit[0] = z;
					return true;
				}
			}
		}
		return false;
	}

	static boolean overlap(int[] box, int x, int y, int w, int h) {
		// Edges are half-open: boxes that only touch, like x 0 w 10 and x 10, do not overlap.
		return box[0] < x + w && x < box[0] + box[2] && box[1] < y + h && y < box[1] + box[3];
	}

	/**
	 * Tests the current frame image as drawn, shifted by ox, oy, against the rectangle dx, dy, w,
	 * h. The solid box plays no part here.
	 */
	public boolean overlaps(int ox, int oy, int dx, int dy, int w, int h) {
		Frame frame = animation == null ? null : animation.currentAction();
		if (frame == null)
			return false;
		Condition r = frame.currentFrame();
		// The drawn position adds the animation frame's offset to the region's own offset.
		int left = x + ox + frame.offsetX + r.offsetX;
		int top = y + oy + frame.offsetY + r.offsetY;
		return left < dx + w && dx < left + r.width && top < dy + h && dy < top + r.height;
	}

	public void paint(Graphics g, int ox, int oy, int dx, int dy, int w, int h) {
		if (animation != null)
			animation.drawFrame(g, images, x + ox, y + oy, dx, dy, w, h, drawFilter);
	}

}
