package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An area map in three layers: 0 the ground tiles, 1 the sprites (hero, people, blocks, objects),
 * 2 the masks. A .map file is text, one line a statement ('#' lines are skipped):
 * <pre>
 * size &lt;columns&gt; &lt;rows&gt;
 * tiles &lt;code&gt;,&lt;code&gt;,...        one line a row, in order; a code is an image index, -1 nothing
 * obj &lt;animation&gt; &lt;x&gt; &lt;y&gt; [element script]   a sprite of the area atlas; the host's applyElement may turn it into something else
 * ore &lt;x&gt; &lt;y&gt; &lt;kind&gt;              an ore spot: the first update hands it to the host's spawnAt unless an ore stands there
 * script &lt;script&gt;                  the map script, run on each entry (several lines are joined)
 * </pre>
 */
public final class TileMap {


	public SpriteMap[] layers;
	public int width, height;
	public String script = "";
	private RolePlayingCanvas host;
	private Vector spots = new Vector();


	public static TileMap load(String path, int tileWidth, int tileHeight, SpriteAtlas atlas, RolePlayingCanvas host) throws IOException {
		String[] lines = TextTable.readLines(path);
		TileMap map = new TileMap();
		map.host = host;
		int row = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] t = MathUtil.split(line, " ");
			if (t[0].equals("size")) {
				// The size line must come before any tiles or obj line, because layers is null
				// until then.
				int columns = Integer.parseInt(t[1]), rows = Integer.parseInt(t[2]);
				map.layers = new SpriteMap[3];
				for (int l = 0; l < 3; l++)
					map.layers[l] = new SpriteMap(columns, rows, tileWidth, tileHeight, path + l);
				map.width = columns * tileWidth;
				map.height = rows * tileHeight;
			} else if (t[0].equals("tiles")) {
				String[] codes = MathUtil.split(t[1], ",");
				for (int c = 0; c < codes.length; c++)
					map.layers[0].setTile(c, row, Short.parseShort(codes[c].trim()));
				row++;
			} else if (t[0].equals("obj")) {
				Animation animation = atlas.findSprite(t[1]);
				if (animation == null)
					throw new IOException(path + ": no animation " + t[1]);
				Component obj = new Sprite(animation.copy(), Integer.parseInt(t[2]), Integer.parseInt(t[3]));
				// The element script is everything after the x and y words, or empty.
				obj.script = rest(line, 4);
				// applyElement may return null, which leaves the object off the map.
				obj = host.applyElement(obj);
				if (obj != null)
					map.layers[1].add(obj);
			} else if (t[0].equals("ore"))
				map.spots.addElement(new int[] { Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]) });
			else if (t[0].equals("script"))
				map.script = map.script + rest(line, 1) + ";";
		}
		return map;
	}

	/**
	 * The line after its first n words.
	 */
	private static String rest(String line, int n) {
		for (int k = 0; k < n; k++) {
			int space = line.indexOf(' ');
			// Example: "obj tree 3 4 a b" with n = 4 gives "a b"; a line with too few words gives
			// "".
			line = space < 0 ? "" : line.substring(space + 1).trim();
		}
		return line;
	}

	public final boolean usesImage(int index) {
		return layers[0].hasTile(index);
	}

	public final void setImages(Image[] images) {
		for (int i = 0; i < layers.length; i++)
			layers[i].loadImages(images);
	}

	/**
	 * Advances the sprites of every layer. The first call also spawns the ores of the spots that
	 * have none yet (ores kept from an earlier visit or a save are already in layer 1).
	 */
	public final void update() {
		for (int i = 0; i < spots.size(); i++) {
			int[] spot = (int[])spots.elementAt(i);
			boolean taken = false;
			// A spot counts as taken only by an Ore standing exactly on its coordinates.
			for (int j = 0; j < layers[1].getSpriteCount() && !taken; j++) {
				Component c = layers[1].getSprite(j);
				taken = c instanceof Ore && c.x == spot[0] && c.y == spot[1];
			}
			if (!taken)
				host.spawnAt((spot[0] << 16) | spot[1], spot[2]);
		}
		// Clearing the spots makes only the first update spawn ores.
		spots.removeAllElements();
		for (int l = 0; l < layers.length; l++) {
			for (int i = 0; i < layers[l].getSpriteCount(); i++) {
				Component c = layers[l].getSprite(i);
				if (c instanceof Sprite)
					((Sprite)c).update();
			}
			layers[l].pruneSprites();
		}
	}

	/**
	 * Draws the layers in order with the map origin at (ox, oy), inside the view (dx, dy, w, h).
	 */
	public final void paint(Graphics g, Image[] images, int ox, int oy, int dx, int dy, int w, int h, boolean clip) {
		for (int l = 0; l < layers.length; l++) {
			layers[l].drawTiles(g, images, ox, oy, dx, dy, w, h, clip);
			// Each layer's sprites are drawn before the next layer's tiles, so the masks of layer
			// 2 cover the sprites.
			layers[l].drawSprites(g, ox, oy, dx, dy, w, h);
		}
	}

}
