/*
 * Holds a grid of tile codes plus lists of sprites, effect zones and marker zones for a map of
 * columns by rows cells of a fixed pixel size. drawTiles draws only the cells inside a destination
 * rectangle, and drawSprites paints the sprites that overlap the view, by default sorted by their
 * height field so larger values are painted last. Effects and markers are only stored and returned
 * here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteMap {


	private final Vector sprites;
	private final Vector effects, markers;
	private boolean sorting;
	private Component[] sortBuffer;
	private final int columns;
	private final int rows;
	private final int cellWidth, cellHeight;
	/**
	 * Indexed [row][col]; -1 marks an empty cell and any other value indexes the image array
	 * passed to drawTiles.
	 */
	public short[][] tiles;
	
	
	public SpriteMap(short [][]tiles, int columns, int rows, int cellWidth, int cellHeight, String name) {
		this(columns, rows, cellWidth, cellHeight, name);
		this.tiles = tiles;
	}

	public SpriteMap(int columns, int rows, int cellWidth, int cellHeight, String name) {
		this.columns = columns;
		this.rows = rows;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		sprites = new Vector();
		effects = new Vector();
		markers = new Vector();
		// sorting starts false, so this call allocates the initial 100-entry sort buffer.
		setSorting(true);
	}

	public final void setTile(int col, int row, short tileCode) {
		// The grid is created on the first setTile, with every cell set to -1 (empty).
		if (tiles == null) {
			tiles = new short[rows][columns];
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
					tiles[r][c] = -1;
		}
		tiles[row][col] = tileCode;
	}

	public final boolean hasTile(int tileCode) {
		if (tiles != null) {
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
					if (tiles[r][c] == tileCode)
						return true;
			return false;
		}
		return false;
		
	}

	public final int getWidth() {
		return columns * cellWidth;
	}

	public final int getHeight() {
		return rows * cellHeight;
	}

	public final void add(Component sprite) {
		sprites.addElement(sprite);
	}

	public final Component getSprite(int index) {
		return (Component)sprites.elementAt(index);
	}

	public final int getSpriteCount() {
		return sprites.size();
	}

	public final boolean remove(Component sprite) {
		return sprites.removeElement(sprite);
	}

	private void removeSpriteAt(int index) {
		sprites.removeElementAt(index);
	}

	public final void addEffect(Zone zone) {
		effects.addElement(zone);
	}

	public final Zone getEffect(int index) {
		return (Zone)effects.elementAt(index);
	}

	public final int getEffectCount() {
		return effects.size();
	}

	public final void addMarker(Zone marker) {
		markers.addElement(marker);
	}

	public final Zone getMarker(int index) {
		return (Zone)markers.elementAt(index);
	}

	public final int getMarkerCount() {
		return markers.size();
	}

	public final void pruneSprites() {
		// i advances only when a sprite is kept, because a removal shifts the next sprite into
		// slot i.
		for (int i = 0; i < sprites.size(); ) {
			Component sprite = (Component)sprites.elementAt(i);
			if (sprite.isValid()) {
				i++;
				continue;
			}
			removeSpriteAt(i);
		}
	}

	public final void loadImages(Image[] images) {
		for (int i = 0; i < sprites.size(); i++) {
			Component sprite = (Component)sprites.elementAt(i);
			sprite.setImages(images);
		}
	}

	public final void setSorting(boolean sorting) {
		if (this.sorting != sorting) {
			this.sorting = sorting;
			if (this.sorting)
				sortBuffer = new Component[100];
			else
				sortBuffer = null;
		}
	}

	public final void drawTiles(Graphics g, Image[] images, int x0, int y0, int dx, int dy, int width, int height, boolean clip) {
		
		int x1, y1, r0, c0, r1, c1;
		
		if (tiles != null) {
			x1 = dx + width;
			y1 = dy + height;
			// x0,y0 place the map origin and dx,dy,width,height the target rectangle. Example:
			// cellWidth 16, x0 = -40, dx = 0, width = 64 gives c0 = 40/16 = 2 and c1 = 104/16 = 6
			// (capped at columns-1), so column 2 starts at x = -8 and is partly visible.
			r0 = Math.max((dy - y0) / cellHeight, 0);
			c0 = Math.max((dx - x0) / cellWidth, 0);
			r1 = Math.min((y1 - y0) / cellHeight, rows - 1);
			c1 = Math.min((x1 - x0) / cellWidth, columns - 1);
			if (r1 >= 0 && c1 >= 0 && r0 < rows && c0 < columns) {
				// Without clip, one clip rectangle covers the whole target; with clip, each tile
				// is clipped to its overlap with the target, e.g. the tile at x = -8 with dx = 0
				// gets a clip starting at 0 that is 8 pixels wide.
				if (!clip)
					g.setClip(dx, dy, width, height);
				for (int r = r0, y = y0 + r * cellHeight; r <= r1; r++, y += cellHeight) {
					for (int c = c0, x = x0 + c * cellWidth; c <= c1; c++, x += cellWidth) {
						if (tiles[r][c] != -1) {
							if (clip) {
								int deltaX = x + cellWidth - x1;
								int deltaY = y + cellHeight - y1;
								int x0_ = x < dx ? dx - x : 0;
								int y0_ = y < dy ? dy - y : 0;
								int x1_ = deltaX > 0 ? deltaX : 0;
								int y1_ = deltaY > 0 ? deltaY : 0;
								g.setClip(x + x0_, y + y0_, cellWidth - x0_ - x1_, cellHeight - y0_ - y1_);
							}
							g.drawImage(images[tiles[r][c]], x, y, Graphics.LEFT | Graphics.TOP);
						}
					}
				}
			}
		}
	}

	public final void drawSprites(Graphics g, int ox, int oy, int width, int height, int dx, int dy) {
		if (sorting) {
			int count = 0; // entries used in sortBuffer
			for (int i = 0; i < sprites.size(); i++) {
				Component sprite;
				if ((sprite = (Component)sprites.elementAt(i)).overlaps(ox, oy, width, height, dx, dy)) {
					sortBuffer[count++] = sprite;
					// Growth happens right after a store fills the last slot, so the next store
					// always has room; each growth adds 50 slots.
					if (count == sortBuffer.length) { // if sortBuffer is full, enlarge it
						Component[] buffer = new Component[sortBuffer.length + 50];
						for (int j = 0; j < sortBuffer.length; j++)
							buffer[j] = sortBuffer[j];
						sortBuffer = buffer;
					}
				}
			}
			
			// Swaps only on strictly greater height, so sprites of equal height keep their list
			// order; the result is in ascending height.
			for (int i = 1; i < count; i++)			// sort
				for (int j = i; j > 0; j--) {
					
					Component s1, s2;
					if ((s1 = sortBuffer[j - 1]).height > (s2 = sortBuffer[j]).height) {
						sortBuffer[j - 1] = s2;
						sortBuffer[j] = s1;
					}
				}
			
			// Slots past count can still hold sprites from earlier calls; only the first count
			// entries are painted.
			for (int i = 0; i < count; i++)			// paint sprites
				sortBuffer[i].paint(g, ox, oy, width, height, dx, dy);
		} else {									// do not sort sprites, just paint them as they are
			for (int i = 0; i < sprites.size(); i++) {
				Component sprite;
				if ((sprite = (Component)sprites.elementAt(i)).overlaps(ox, oy, width, height, dx, dy))
					sprite.paint(g, ox, oy, width, height, dx, dy);
			}
		}
		
	}
}
