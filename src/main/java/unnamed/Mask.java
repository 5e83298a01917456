/*
 * Paints a black rectangle over part of the map, shifted by the map origin; whether it overlaps a
 * view depends only on its enabled flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A black rectangle over the map (top layer) that hides an area while enabled.
 */
public final class Mask extends Component {


	public int width;
	public boolean enabled = true;


	public Mask(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean matches(int x, int y, int width, int height) {
		return this.x == x && this.y == y && this.width == width && this.height == height;
	}

	/**
	 * The view rectangle is ignored, so an enabled mask overlaps every view and a disabled one
	 * none.
	 */
	public final boolean overlaps(int ox, int oy, int dx, int dy, int w, int h) {
		return enabled;
	}

	public final void paint(Graphics g, int ox, int oy, int dx, int dy, int w, int h) {
		g.setClip(dx, dy, w, h);
		g.setColor(0);
		g.fillRect(x + ox, y + oy, width, height);
	}

}
