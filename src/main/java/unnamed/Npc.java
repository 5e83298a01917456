package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A person of the map. Its animations in atlases[id] are named "<stand|walk|run>_<up|down|left|right>".
 * With AI on it walks its nodes in turn, or else wanders inside its activity region, velocity px a
 * frame. Fire next to it runs its next talk line (talkTexts[id]) when the hero stands in one of its
 * talk zones (talkZones[id], relative to the NPC).
 */
public final class Npc extends Actor implements DrawFilter {


	private static final String[] STATES = { "stand", "walk", "run" };

	public int id;
	public RolePlayingCanvas host;
	public SpriteAtlas[] atlases;
	public int[][][] talkZones;
	public String[][] talkTexts;
	public AnimationListener animationListener;
	/**
	 * Directions are 1 up, 2 down, 4 left and 8 right. aiDelay is the number of frames between
	 * wandering choices.
	 */
	public int aiTimer, aiDelay = 20, velocity = 1, aiDirection, randomicity, talkCount, talkIndex, nodeIndex, regionIndex;
	public boolean aiRun, ignoreEvent, aiActive, reversed, talking;
	public boolean horizontal, vertical;
	public Vector regions = new Vector();
	public Vector nodes = new Vector();
	private final Vector startPositions = new Vector();
	private int movement;


	public Npc(int x, int y, int id, boolean horizontal, boolean vertical) {
		super(null, x, y);
		this.id = id;
		this.horizontal = horizontal;
		this.vertical = vertical;
		drawFilter = this;
	}

	/**
	 * The NPC draws with the character images only; the map's images are not for it.
	 */
	public final void setImages(Image[] images) {
	}

	public final void setCharacterImages(Image[] images) {
		this.images = images;
	}

	public final void setAnimation(Animation animation) {
		super.setAnimation(animation);
		// Each new animation, including copies, gets the listener again.
		if (animation != null)
			animation.listener = animationListener;
	}

	public final void addActivityRegion(int x, int y, int w, int h) {
		regions.addElement(new int[] { x, y, w, h });
	}

	public final void addNode(int x, int y) {
		nodes.addElement(new int[] { x, y });
	}

	public final void removeNode() {
		if (nodes.size() > 0)
			nodes.removeElementAt(nodes.size() - 1);
		// After a removal the path starts again from the first node.
		nodeIndex = 0;
	}

	/**
	 * Remembers a start spot; reset puts the NPC on a random one.
	 */
	public final void addInitialPosition(int x, int y) {
		startPositions.addElement(new int[] { x, y });
		// Also moves the NPC to the spot right away.
		setPosition(x, y);
	}

	/**
	 * 0 stand, 1 walk, 2 run.
	 */
	public final void setMovement(int movement) {
		this.movement = movement;
		refreshAnimation();
	}

	public final void setDirection(int direction) {
		// Direction 0 or below is ignored.
		if (direction > 0) {
			this.direction = direction;
			refreshAnimation();
		}
	}

	public final void setSequence(String name) {
		Animation animation = atlases[id].findSprite(name);
		if (animation != null)
			setAnimation(animation.copy());
	}

	public final void setPosition(int x, int y) {
		setX(x);
		setY(y);
	}

	public final void setAiEnabled(boolean enabled) {
		aiActive = enabled;
		if (!enabled)
			setMovement(0);
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public final void respawn(int x, int y) {
		setPosition(x, y);
		aiTimer = 0;
		talking = false;
	}

	/**
	 * Back to a random start spot, standing, with the AI starting over (day and night change).
	 */
	public final void reset() {
		if (startPositions.size() > 0) {
			int[] p = (int[])startPositions.elementAt(MathUtil.random(0, startPositions.size() - 1));
			setPosition(p[0], p[1]);
		}
		nodeIndex = 0;
		aiTimer = 0;
		talking = false;
		setMovement(0);
	}

	/**
	 * Runs the next talk line when the hero stands in a talk zone. True if a talk started.
	 */
	public final boolean talk() {
		if (ignoreEvent || talkTexts[id] == null || talkTexts[id].length == 0)
			return false;
		int[] box = host.playerSprite.getBox();
		int[][] zones = talkZones[id];
		boolean near = false;
		// Stops at the first zone that overlaps the hero's box. Zones are offsets from the NPC's
		// position.
		for (int i = 0; zones != null && box != null && i < zones.length && !near; i++)
			near = Sprite.overlap(box, x + zones[i][0], y + zones[i][1], zones[i][2], zones[i][3]);
		if (!near)
			return false;
		talking = true;
		// Holds the AI for three delays, 60 frames with aiDelay 20. update() counts this down and
		// ends the talk at 0.
		aiTimer = aiDelay * 3;
		setMovement(0);
		int dir = host.playerSprite.direction;
		// Turns to face the hero: the opposite of the hero's direction.
		setDirection(dir == 1 ? 2 : dir == 2 ? 1 : dir == 4 ? 8 : 4);
		randomicity = MathUtil.random(0, 99);
		String line = talkTexts[id][talkIndex];
		// The index stops at the last line, which then repeats on every later talk.
		if (talkIndex < talkTexts[id].length - 1)
			talkIndex++;
		talkCount++;
		host.runScript(line, this);
		return true;
	}

	public final boolean update() {
		super.update();
		// While talking or with AI off, only the talk timer runs.
		if (talking || !aiActive || host == null || host.map == null) {
			if (aiTimer > 0 && --aiTimer == 0)
				talking = false;
			return true;
		}
		int dir = 0;
		if (nodes.size() > 0) {
			// The modulo keeps the index in range after nodes were removed.
			int[] node = (int[])nodes.elementAt(nodeIndex % nodes.size());
			// Moves along x until aligned, then along y. On the node, the index advances and
			// wraps, and the NPC does not move this frame.
			if (node[0] != x)
				dir = node[0] < x ? 4 : 8;
			else if (node[1] != y)
				dir = node[1] < y ? 1 : 2;
			else
				nodeIndex = (nodeIndex + 1) % nodes.size();
		} else if (--aiTimer <= 0) {
			aiTimer = aiDelay;
			// One time in three it stands. With both axes allowed, each axis gets half of the
			// rest. With neither, it stands.
			aiDirection = MathUtil.chance(1, 3) ? 0 : (horizontal && (!vertical || MathUtil.chance(1, 2)) ? (MathUtil.chance(1, 2) ? 4 : 8) : vertical ? (MathUtil.chance(1, 2) ? 1 : 2) : 0);
			if (regions.size() > 0)
				regionIndex = MathUtil.random(0, regions.size() - 1);
		} else
			dir = aiDirection;
		// Only in wandering mode: a step that would leave the region stops instead. The region's
		// edges count as inside.
		if (dir != 0 && regions.size() > 0 && nodes.size() == 0) {
			int[] r = (int[])regions.elementAt(regionIndex % regions.size());
			int nx = x + (dir == 4 ? -velocity : dir == 8 ? velocity : 0);
			int ny = y + (dir == 1 ? -velocity : dir == 2 ? velocity : 0);
			if (nx < r[0] || nx > r[0] + r[2] || ny < r[1] || ny > r[1] + r[3])
				dir = 0;
		}
		if (dir == 0) {
			if (movement != 0)
				setMovement(0);
		} else {
			// The animation is switched only when starting or turning, so the walk cycle is not
			// restarted every frame.
			if (movement == 0 || direction != dir) {
				direction = dir;
				setMovement(aiRun ? 2 : 1);
			}
			int step = velocity;
			if (nodes.size() > 0) {
				int[] node = (int[])nodes.elementAt(nodeIndex % nodes.size());
				// Directions above 2 are horizontal. The step is cut to the distance left, so the
				// NPC never passes the node; velocity 3 with 2 px to go gives 2.
				step = Math.min(velocity, Math.abs(dir > 2 ? node[0] - x : node[1] - y));
			}
			move(host.map.layers[1], dir, step, 0, 0, false, false, false);
		}
		return true;
	}

	private void refreshAnimation() {
		if (atlases == null || atlases[id] == null)
			return;
		String dir = direction == 1 ? "up" : direction == 4 ? "left" : direction == 8 ? "right" : "down";
		Animation animation = atlases[id].findSprite(STATES[movement] + "_" + dir);
		// The same animation is not replaced, so its current frame keeps running.
		if (animation != null && (this.animation == null || !animation.name.equals(this.animation.name)))
			setAnimation(animation.copy());
	}

	/**
	 * Reversed NPCs are drawn mirrored.
	 */
	public final void drawRegion(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		// Mirroring replaces the given transform rather than combining with it.
		Display.drawRegion(g, image, xSrc, ySrc, width, height, reversed ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : transform, xDest, yDest, anchor);
	}

}
