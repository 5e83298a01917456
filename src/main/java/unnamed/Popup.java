/*
 * Draws a floating image or text marker that drifts from an origin. Each advance moves it sideways
 * at a fixed random speed and vertically by a step that changes by Game.popupGravity each call.
 * advance then reports whether it is still at or above its start height. render draws the marker
 * at the caller's x and y plus its origin and drift.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Popup {

	public int offsetX;
	private int type;
	private int imageIndex;
	private int originX;
	private int originY;
	private int driftX;
	private int driftY;
	private int limitY;
	private int speedX;
	private int gravity;
	private String text;
	private Display screen;


	public Popup(int type, int direction, int imageIndex, int offsetX, int originX, int originY) {
		this.type = type;
		this.imageIndex = imageIndex;

		this.offsetX = offsetX;
		this.originX = originX;
		this.originY = originY;

		screen = Display.getInstance();

		// Direction 1 draws a negative horizontal speed, direction 2 a positive one, and any other
		// direction gives none.
		speedX = (direction == 1)
			? (-MathUtil.random(Game.popupMinSpeed, Game.popupMaxSpeed))
			: (direction == 2)
				? MathUtil.random(Game.popupMinSpeed, Game.popupMaxSpeed)
				: 0;
		gravity = Game.popupLift;

		// driftY is still 0 here, so limitY is 0 and advance returns true while driftY stays at or
		// below 0.
		limitY = driftY;
	}

	public Popup(int type, int direction, String text, int offsetX, int originX, int originY) {
		this.type = type;
		this.text = text;

		this.offsetX = offsetX;
		this.originX = originX;
		this.originY = originY;

		screen = Display.getInstance();

		speedX = (direction == 1)
			? (-MathUtil.random(Game.popupMinSpeed, Game.popupMaxSpeed))
			: (direction == 2)
				? MathUtil.random(Game.popupMinSpeed, Game.popupMaxSpeed)
				: 0;
		gravity = Game.popupLift;

		limitY = driftY;
	}

	public final boolean advance() {
		driftX += speedX;
		driftY -= gravity;
		gravity += Game.popupGravity;

		return driftY <= limitY;
	}

	public final void render(Graphics graphics, int x, int y, Renderer renderer) {
		// type 3 is a text popup, every other type draws an image
		if (type == 3) {
			// Draws white text with the clip reset to the whole screen.
			graphics.setColor(16777215);
			graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
			Display.drawText(graphics, 0, text, x + originX + driftX, y + originY + driftY, Graphics.TOP | Graphics.HCENTER);
		} else {
			renderer.draw(graphics, x + originX + driftX, y + originY + driftY, imageIndex, type);
		}
	}
}
