package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text wrapped to a panel width. Breaks lines at "\n" and at a literal backslash-n as written in
 * the .str files, and wherever the next character would not fit. All lines make one page.
 */
public final class TextPager {


	/** Extra pixels between two lines. */
	public final int lineGap;

	private final String[] lines;


	/**
	 * maxChars cuts longer text; lineGap is kept for the caller's line height.
	 */
	public TextPager(String text, int width, int maxChars, int lineGap, Font font) {
		this.lineGap = lineGap;
		if (text == null)
			text = "";
		// The "\\n" pattern is a backslash followed by n as stored in the files; it turns into a
		// real line break.
		text = MathUtil.replace(text, "\\n", "\n");
		// The cut comes after the replacement, so each break counts as one character.
		if (maxChars > 0 && text.length() > maxChars)
			text = text.substring(0, maxChars);
		lines = MathUtil.wrapText(text, width, font);
	}

	/**
	 * The lines of page 1 (all lines); other page numbers have none.
	 */
	public final String[] lines(int page) {
		// Pages are numbered from 1.
		return page == 1 ? lines : new String[0];
	}

	/** Height of one line in pixels. */
	public final int lineHeight(Font font) {
		return font.getHeight() + lineGap;
	}
}
