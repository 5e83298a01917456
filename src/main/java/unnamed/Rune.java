package unnamed;

/**
 * A rune stone of the map. Runes of one group change their sequence together through
 * "rune.setSequence(group,name)".
 */
public final class Rune extends Sprite {


	public int group;
	private final SpriteAtlas atlas;


	public Rune(SpriteAtlas atlas, Animation animation, int x, int y, int group) {
		super(animation, x, y);
		this.atlas = atlas;
		this.group = group;
	}

	public final void setSequence(String name) {
		// A copy, so this rune plays its own instance. An unknown name gives null from findSprite,
		// and copy() then throws a NullPointerException.
		setAnimation(atlas.findSprite(name).copy());
	}

}
