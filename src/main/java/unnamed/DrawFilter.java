package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hook between a region and the screen: gets every blit a Condition makes, with the arguments of
 * Graphics.drawRegion.
 */
public interface DrawFilter {


	/**
	 * The implementation makes the draw itself. Condition draws nothing else when a filter is set.
	 */
	public void drawRegion(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor);

}
