package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bird flying across the map: it moves 4 + speed px a frame (to the right when its animation's
 * name ends in "right") and is dropped once it is a screen and a half away from where it started.
 */
public final class Effect extends Sprite {


	private final int startX;
	private final int stepX;
	private final int range;


	public Effect(Animation animation, Image[] images, RolePlayingCanvas host, int x, int y, int speed) {
		// Each bird gets its own copy of the animation.
		super(animation.copy(), x, y);
		setImages(images);
		startX = x;
		// The step is at least 1 px. For example, speed 2 gives 6 px a frame, and speed -5 gives 1
		// px.
		stepX = (animation.name.endsWith("right") ? 1 : -1) * Math.max(4 + speed, 1);
		// Taken from the screen width at creation. A 240 px screen gives a range of 360 px.
		range = Display.getInstance().screenWidth * 3 / 2;
	}

	/**
	 * False once the bird has flown out of range.
	 */
	public final boolean update() {
		super.update();
		setX(x + stepX);
		return Math.abs(x - startX) < range;
	}

}
