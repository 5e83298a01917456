/*
 * Shows a dialogue panel that wraps text to its inner width, slides open and scrolls one line at a
 * time. setText wraps the text and counts how many lines fit. setOpen resets the slide. draw grows
 * the panel over three calls, clips the text to the part revealed so far and animates each scroll.
 * scroll advances a line only once the panel is fully open, and closes the panel and hides the
 * portrait when no lines remain. A portrait frame can be drawn at the box's left or right edge.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {

	private int iconIndex;
	private int slideX;
	private int slideY;
	private int remainingX;
	private int remainingY;
	private int slideStepsX;
	private int slideStepsY;
	private int width;
	private int height;
	private boolean open;
	public boolean portraitVisible;
	private String[] lines;
	private String text;
	private Font font;
	private int paddingX;
	private int paddingY;
	private int textWidth;
	private int textHeight;
	private int lineHeightPad;
	private int maxLines;
	private int firstLine;
	private int lineHeight;
	private int scrollOffset;
	public boolean alignRight;
	public Animation portrait;
	private Hud renderer;


	public TextBox(int iconIndex, int width, int height, Font font, int lineHeightPad) throws IOException {
		this.iconIndex = iconIndex;
		this.font = font;
		this.lineHeightPad = lineHeightPad;
		renderer = Game.getHud();
		this.width = width;
		this.height = height;
		paddingX = 10;
		paddingY = 10;
		// Padding of 10 applies on each side, so width 200 leaves a textWidth of 180.
		textWidth = width - (paddingX << 1);
		textHeight = height - (paddingY << 1);
		lineHeight = font.getHeight() + lineHeightPad;
	}

	public final void setText(String text) {
		this.text = text;

		if (text == null) {
			lines = null;
			// A maxLines of -1 stops setOpen from opening with no text.
			maxLines = -1;
			setOpen(false);
		} else {
			// When the box is already open, new text restarts the slide and the scroll position.
			if (open) {
				slideX = 0;
				slideY = 0;
				remainingX = width;
				remainingY = height;
				slideStepsX = 3;
				slideStepsY = 3;
				firstLine = 0;
				scrollOffset = 0;
			}

			// Literal backslash-n sequences in the text become line breaks before wrapping.
			lines = MathUtil.wrapText(MathUtil.replace(text, "\\n", "\n"), textWidth, font);
			// Adding lineHeightPad back counts the last line without its trailing gap. textHeight
			// 80, font height 14 and pad 2 give (80 + 2) / 16 = 5 lines, with at least 1.
			maxLines = Math.max((textHeight + lineHeightPad) / lineHeight, 1);
		}
	}

	public final void setOpen(boolean open) {
		if (open && !this.open) {
			slideX = 0;
			slideY = 0;
			remainingX = width;
			remainingY = height;
			slideStepsX = 3;
			slideStepsY = 3;
			firstLine = 0;
			scrollOffset = 0;
		}
		// Opens only when setText has left maxLines positive, so the box stays closed before any
		// text and after null text.
		this.open = open && maxLines > 0;
	}

	public final boolean isVisible() {
		return open || portraitVisible;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		textWidth = width - (paddingX << 1);
		textHeight = height - (paddingY << 1);

		// Rewraps the text at the new width, then closes and reopens the box so the slide
		// restarts.
		if (open) {
			setText(text);
			setOpen(false);
			setOpen(true);
		}
	}

	public final void scroll() {
		if (lines != null && firstLine + maxLines < lines.length) {
			// Input during the opening slide is ignored; a line advances only once the panel has
			// reached full size.
			if (slideX == width && slideY == height) {
				// scrollOffset starts a one-line scroll that draw counts down.
				scrollOffset = lineHeight;
				firstLine++;
			}
		} else {
			// This branch runs when no lines remain below, or when there is no text.
			setOpen(false);
			portraitVisible = false;
			scrollOffset = 0;
		}
	}

	public final void draw(Graphics graphics, int x, int y, int anchor, Image[] images) {
		// Anchor bits shift the origin: RIGHT by the full width, HCENTER by half of it, and
		// likewise BOTTOM and VCENTER for height.
		int originX = x - (((anchor & Graphics.RIGHT) != 0) ? width : ((anchor & Graphics.HCENTER) != 0) ? (width >> 1) : 0);
		int originY = y - (((anchor & Graphics.BOTTOM) != 0) ? height : ((anchor & Graphics.VCENTER) != 0) ? (height >> 1) : 0);

		if (portraitVisible && portrait != null && images != null) {
			Condition frame = portrait.currentAction().currentFrame();
			int shift = originX;
			if (alignRight) {
				// A right-aligned portrait sits flush with the box's right edge.
				shift = originX + width - frame.width;
			}
			frame.draw(graphics, images, shift, originY, shift + frame.offsetX, originY + frame.offsetY, frame.width, frame.height, null, null);
		}

		if (open) {
			// the panel opens over a few frames, covering 60% of the remaining size each time
			if (slideStepsX > 0) {
				if (slideStepsX > 1) {
					// Width 200 grows by 120, then 48, then the final 32, reaching 200 on the
					// third draw.
					int step = (remainingX * 6) / 10;
					remainingX -= step;
					slideX += step;
				} else {
					slideX += remainingX;
				}
				slideStepsX--;
			}

			if (slideStepsY > 0) {
				if (slideStepsY > 1) {
					int step = (remainingY * 6) / 10;
					remainingY -= step;
					slideY += step;
				} else {
					slideY += remainingY;
				}
				slideStepsY--;
			}

			// A right-aligned panel grows leftward from the right edge.
			int panelX = (alignRight)
				? (originX + (width - slideX))
				: originX;
			renderer.drawPanel(graphics, panelX, originY, slideX, slideY, iconIndex, 0);

			if (lines != null && lines.length > 0) {
				graphics.setColor(16777215);
				// The clip shrinks by the part not yet revealed, keeping text inside the panel
				// drawn so far.
				graphics.setClip(
					panelX + paddingX,
					originY + paddingY,
					textWidth - (width - slideX),
					textHeight - (height - slideY));

				if (scrollOffset > 0) {
					// While scrolling, the line above is drawn too and everything is shifted down
					// by the remaining offset. The text then slides up by textScrollSpeed on each
					// draw until the offset reaches 0.
					Hud.drawLines(
						graphics,
						lines,
						firstLine - 1,
						maxLines + 1,
						originX + paddingX,
						originY + paddingY + scrollOffset - lineHeight,
						lineHeight,
						font);
					scrollOffset = Math.max(scrollOffset - Game.textScrollSpeed, 0);
				} else {
					Hud.drawLines(
						graphics,
						lines,
						firstLine,
						maxLines,
						originX + paddingX,
						originY + paddingY + scrollOffset,
						lineHeight,
						font);
				}
			}

			// The more-arrow appears only once the panel is fully open and lines remain below.
			if (slideX == width && slideY == height && firstLine + maxLines < lines.length) {
				renderer.drawMoreArrow(graphics, originX + width - 10, originY + height - 5);
			}
		}
	}
}
