package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything placed in a map layer. height is the paint order key: a sorted layer paints components
 * in ascending height (sprites keep it at their y, so lower ones are in front). script is the
 * element script a map object carries.
 */
public class Component {


	public int x, y;
	public int height;
	public String script;
	public Image[] images;
	public DrawFilter drawFilter;


	public void setImages(Image[] images) {
		this.images = images;
	}

	/**
	 * False removes the component from its layer at the next prune.
	 */
	public boolean isValid() {
		// The base class is never pruned; subclasses decide when they expire.
		return true;
	}

	/**
	 * Whether the component shows inside the view (dx, dy, w, h) when the map origin is at
	 * (ox, oy).
	 */
	public boolean overlaps(int ox, int oy, int dx, int dy, int w, int h) {
		// The base class never culls itself, so it is always painted.
		return true;
	}

	/**
	 * The base class draws nothing.
	 */
	public void paint(Graphics g, int ox, int oy, int dx, int dy, int w, int h) {
	}

}
