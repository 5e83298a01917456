package unnamed;

/**
 * A vein the hero collects once (its zone runs "ore.collect()"): the item named by the
 * animation's label goes to the bag, and the ore is gone from the map.
 */
public final class Ore extends Sprite {


	public boolean collected;


	public Ore(Animation animation, int x, int y) {
		super(animation, x, y);
	}

	/**
	 * For an "ore" line of a map: key holds the position as (x << 16) | y, index the kind, which
	 * picks the animation "ore" + index. Null when the atlas has no such animation.
	 */
	public static Component create(SpriteAtlas atlas, int key, int index) {
		Animation animation = atlas.findSprite("ore" + index);
		// A copy, because findSprite hands out the atlas's shared instance. Example: key (5 << 16)
		// | 3 = 327683 places the ore at x 5, y 3.
		return animation == null ? null : new Ore(animation.copy(), key >> 16, key & 0xFFFF);
	}

	public final void collect(Player player) {
		// The flag makes any later run of the zone script give nothing, so each ore yields one
		// item only.
		if (!collected) {
			collected = true;
			player.inventory.add(new Item(animation.label));
		}
	}

	public final boolean overlaps(int ox, int oy, int dx, int dy, int w, int h) {
		// A collected ore no longer reports any overlap, while it still exists as a component.
		return !collected && super.overlaps(ox, oy, dx, dy, w, h);
	}

}
