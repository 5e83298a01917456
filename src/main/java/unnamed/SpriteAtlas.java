package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named animations of an .ant file, a text file of lines (blank and '#' lines are skipped):
 * <pre>
 * region &lt;id&gt; &lt;image&gt; &lt;sx&gt; &lt;sy&gt; &lt;w&gt; &lt;h&gt; &lt;ox&gt; &lt;oy&gt;   part of image &lt;image&gt; of the pack, drawn shifted by ox, oy
 * anim &lt;name&gt; &lt;loops&gt; [label]                      starts an animation (-1 loops forever); label defaults to name
 * frame &lt;region&gt; &lt;dx&gt; &lt;dy&gt; &lt;ms&gt; [bx by bw bh]     a frame of the last animation, with an optional solid box
 * zone &lt;x&gt; &lt;y&gt; &lt;w&gt; &lt;h&gt; &lt;script&gt;                  a script zone of the last frame
 * </pre>
 */
public final class SpriteAtlas {


	private final Hashtable animations = new Hashtable();
	private final Vector regions = new Vector();


	public static SpriteAtlas load(String path) throws IOException {
		SpriteAtlas atlas = new SpriteAtlas();
		String[] lines = TextTable.readLines(path);
		Hashtable byId = new Hashtable();
		String name = null, label = null;
		int loops = 0;
		Vector frames = new Vector();
		Vector used = new Vector();
		// The extra pass at i == lines.length feeds a bare "anim" line, which stores the last
		// animation.
		for (int i = 0; i <= lines.length; i++) {
			// Lines whose first token is no keyword, such as blank or '#' lines, match no branch
			// and are skipped.
			String[] t = i < lines.length ? MathUtil.split(lines[i], " ") : new String[] { "anim" };
			if (t[0].equals("anim")) {
				// An animation is stored only when the next "anim" line, or the end of the file,
				// is reached.
				if (name != null)
					atlas.add(name, label, loops, frames, used);
				// The closing bare "anim" has one token, so it only stores the animation and reads
				// no new name.
				if (t.length > 1) {
					name = t[1];
					// A malformed number throws NumberFormatException rather than IOException.
					loops = Integer.parseInt(t[2]);
					label = t.length > 3 ? t[3] : name;
				}
				frames = new Vector();
				used = new Vector();
			} else if (t[0].equals("region")) {
				Condition region = new Condition(num(t, 2), num(t, 3), num(t, 4), num(t, 5), num(t, 6), num(t, 7), num(t, 8));
				// Regions are looked up by their id text, so a region must appear before the
				// frames that use it.
				byId.put(t[1], region);
				atlas.regions.addElement(region);
			} else if (t[0].equals("frame")) {
				Condition region = (Condition)byId.get(t[1]);
				if (region == null)
					throw new IOException(path + ": no region " + t[1]);
				// used lists each distinct region of the animation once, in the order of first
				// use.
				if (!used.contains(region))
					used.addElement(region);
				// The solid box counts only when all four of its values are present.
				int[] box = t.length >= 9 ? new int[] { num(t, 5), num(t, 6), num(t, 7), num(t, 8) } : null;
				frames.addElement(new Frame(region, num(t, 2), num(t, 3), num(t, 4), null, box));
			} else if (t[0].equals("zone")) {
				String script = lines[i];
				// Drops the keyword and the four numbers. The rest of the line, spaces included,
				// is the script.
				for (int k = 0; k < 5; k++)
					script = script.substring(script.indexOf(' ') + 1).trim();
				((Frame)frames.lastElement()).addZone(new Zone(num(t, 1), num(t, 2), num(t, 3), num(t, 4), script));
			}
		}
		return atlas;
	}

	private static int num(String[] tokens, int index) {
		return Integer.parseInt(tokens[index]);
	}

	private void add(String name, String label, int loops, Vector frames, Vector used) {
		Frame[] f = new Frame[frames.size()];
		frames.copyInto(f);
		Condition[] c = new Condition[used.size()];
		used.copyInto(c);
		// The name is the key, so a later "anim" with the same name replaces the earlier one.
		animations.put(name, new Animation(f, name, label, loops, 0, c, null));
	}

	/**
	 * The atlas's own instance, shared by every caller; null for an unknown name.
	 */
	public final Animation findSprite(String name) {
		return (Animation)animations.get(name);
	}

	public final boolean usesImage(int index) {
		// Checks every region, including those no animation uses.
		for (int i = 0; i < regions.size(); i++)
			if (((Condition)regions.elementAt(i)).image == index)
				return true;
		return false;
	}

}
