package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the image popups (every Popup type but 3, which is text).
 */
public interface Renderer {


	/**
	 * Draws image imageIndex centred on x, y; type is the popup type.
	 */
	public void draw(Graphics g, int x, int y, int imageIndex, int type);

}
