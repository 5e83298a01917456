package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Rectangle of one atlas image, the drawable part of a Frame. offsetX and offsetY shift it from the
 * point it is drawn at.
 */
public final class Condition {


	public final int image;
	public final int x, y;
	public final int width, height;
	public final int offsetX, offsetY;


	public Condition(int image, int x, int y, int width, int height, int offsetX, int offsetY) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Draws the region at (x + offsetX, y + offsetY) inside the clip rectangle. A missing image is
	 * skipped. transform is a Sprite.TRANS_* value, null for none.
	 */
	public final void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Integer transform, DrawFilter filter) {
		// Only image indices past the end are checked. An empty rectangle draws nothing.
		if (images == null || image >= images.length || images[image] == null || width == 0 || height == 0)
			return;
		// setClip replaces the caller's clip instead of intersecting it, and the new clip stays
		// set after the draw.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		int trans = transform == null ? Sprite.TRANS_NONE : transform.intValue();
		// With a filter set, the filter does the whole blit and no direct draw is made.
		if (filter != null)
			filter.drawRegion(g, images[image], this.x, this.y, width, height, trans, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
		else
			Display.drawRegion(g, images[image], this.x, this.y, width, height, trans, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
	}

	public final boolean equals(Object o) {
		if (o instanceof Condition) {
			Condition c = (Condition)o;
			return image == c.image && x == c.x && y == c.y && width == c.width && height == c.height && offsetX == c.offsetX && offsetY == c.offsetY;
		}
		return false;
	}

}
