package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shared painter of panels, texts and numbers, and the screen transition: type 0 closes the
 * screen to black in STEPS frames and then tells its listener; type 2 opens it again. The info
 * banner sits at the origin.
 */
public final class Hud {


	private static final int STEPS = 8;

	public int type = -1;
	private int step;
	private TransitionListener listener;
	private int originX, originY;


	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public final void start(int type, TransitionListener listener) {
		this.type = type;
		this.listener = listener;
		step = 0;
	}

	public final void stop() {
		type = -1;
		listener = null;
	}

	/**
	 * True when no transition is running; a closed screen (type 0 at its end) is idle too.
	 */
	public final boolean isIdle() {
		// A close (type 0) keeps its type when it ends, so paint() keeps the screen black while
		// the caller already sees it as idle.
		return type == -1 || step >= STEPS;
	}

	public final void update() {
		if (type != -1 && step < STEPS) {
			step++;
			if (step == STEPS) {
				// The listener is cleared before it is called, so a listener that starts the next
				// transition keeps the new listener.
				TransitionListener l = listener;
				listener = null;
				// Only an opening goes back to no transition; a closing stays at type 0 to hold
				// the black screen.
				if (type == 2)
					type = -1;
				if (l != null)
					l.onTransitionEnd();
			}
		}
	}

	/**
	 * Black bars from the top and the bottom, closing (type 0) or opening (type 2).
	 */
	public final void paint(Graphics g, int x, int y, int w, int h) {
		if (type == -1)
			return;
		// Bar height per side, from each edge. With h = 160 at step 4 of 8 it is 80 * 4 / 8 = 40
		// px. At step 8 each bar is 80 px and they meet, though an odd h leaves one middle line
		// uncovered.
		int part = type == 0 ? step : STEPS - step;
		int bar = (h / 2) * part / STEPS;
		g.setClip(x, y, w, h);
		g.setColor(0);
		g.fillRect(x, y, w, bar);
		g.fillRect(x, y + h - bar, w, bar);
	}

	public final void paintBackground(Graphics g, int x, int y, int w, int h) {
		// The clip runs from the screen origin to the far corner of the area, not just the area
		// itself.
		g.setClip(0, 0, x + w, y + h);
		g.setColor(0x202838);
		g.fillRect(x, y, w, h);
	}

	public final void drawText(Graphics g, String text, int x, int y, Font font, int anchor) {
		// The panel pads the text by 8 px left and right and 4 px top and bottom; drawString below
		// uses the same offsets.
		int w = font.stringWidth(text) + 16, hgt = font.getHeight() + 8;
		// HCENTER is tested before RIGHT and VCENTER before BOTTOM, so with both set the centre
		// wins.
		int left = x - ((anchor & Graphics.HCENTER) != 0 ? w >> 1 : (anchor & Graphics.RIGHT) != 0 ? w : 0);
		int top = y - ((anchor & Graphics.VCENTER) != 0 ? hgt >> 1 : (anchor & Graphics.BOTTOM) != 0 ? hgt : 0);
		drawPanel(g, left, top, w, hgt, 0, 1);
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString(text, left + 8, top + 4, Graphics.LEFT | Graphics.TOP);
	}

	public final void drawInfo(Graphics g, String text) {
		drawText(g, text, originX, originY, Display.font, Graphics.HCENTER | Graphics.TOP);
	}

	public final void drawTip(Graphics g, String text) {
		Display d = Display.getInstance();
		drawText(g, text, d.centerX, d.centerY, Display.font, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * A framed panel; variant 1 is the darker inner kind.
	 */
	public final void drawPanel(Graphics g, int x, int y, int w, int h, int style, int variant) {
		g.setClip(x, y, w, h);
		g.setColor(variant == 0 ? Game.panelColor : 0x101820);
		g.fillRect(x, y, w, h);
		g.setColor(style == 0 ? 0xc0a060 : 0x8090a0);
		// An outer frame and a second one inset by 2 px.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	public final void drawMoreArrow(Graphics g, int x, int y) {
		g.setColor(0xffffff);
		g.fillTriangle(x - 4, y - 4, x + 4, y - 4, x, y);
	}

	public final void drawDivider(Graphics g, int x, int y, int w) {
		g.setColor(0xc0a060);
		g.drawLine(x, y, x + w, y);
	}

	/**
	 * The thumb of a scroll bar, at the place (x, y) the caller worked out from its list.
	 */
	public final void drawScrollThumb(Graphics g, int x, int y, int total, int visible) {
		g.setColor(0xffffff);
		g.fillRect(x, y, 6, 10);
	}

	public static void drawText(Graphics g, int fontIndex, String text, int x, int y, int anchor) {
		Display.drawText(g, fontIndex, text, x, y, anchor);
	}

	public static void drawLines(Graphics g, String[] lines, int first, int count, int x, int y, int lineHeight, Font font) {
		g.setFont(font);
		for (int i = Math.max(first, 0), n = 0; i < lines.length && n < count; i++, n++)
			g.drawString(lines[i], x, y + n * lineHeight, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws value with the digit glyphs (glyphs[d] shows digit d), advance px apart, from x or, with
	 * Graphics.RIGHT in anchor, ending at x.
	 */
	public static void drawNumber(Graphics g, Image[] images, int value, int x, int y, int advance, int unused, Animation[] glyphs, int anchor) {
		String digits = String.valueOf(Math.abs(value));
		int left = (anchor & Graphics.RIGHT) != 0 ? x - digits.length() * advance : x;
		for (int i = 0; i < digits.length(); i++) {
			Condition c = glyphs[digits.charAt(i) - '0'].currentAction().currentFrame();
			int px = left + i * advance;
			c.draw(g, images, px, y, px + c.offsetX, y + c.offsetY, c.width, c.height, null, null);
		}
	}

}
