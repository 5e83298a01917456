package unnamed;

import java.util.Vector;

/**
 * One step of an Animation: a region drawn at an offset for duration ms. box is the solid body
 * relative to the sprite (null = not solid); zones are areas whose names are scripts, run when the
 * hero steps into them.
 */
public final class Frame {


	public final Condition region;
	public final int offsetX, offsetY;
	public final int duration;
	/**
	 * Null means no transform, as Condition.draw reads it.
	 */
	public final Integer transform;
	/**
	 * Copies share this array.
	 */
	public int[] box;
	public Vector zones = new Vector();


	public Frame(Condition region, int offsetX, int offsetY, int duration, Integer transform, int[] box) {
		this.region = region;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.duration = duration;
		this.transform = transform;
		this.box = box;
	}

	public final Condition currentFrame() {
		return region;
	}

	public final void addZone(Zone zone) {
		zones.addElement(zone);
	}

	/**
	 * Same picture, place and timing; zones are not compared.
	 */
	public final boolean matches(Frame f) {
		// transform and box are not compared either.
		return region.equals(f.region) && offsetX == f.offsetX && offsetY == f.offsetY && duration == f.duration;
	}

	public final boolean equals(Object o) {
		return o instanceof Frame && matches((Frame)o);
	}

	/**
	 * The region is shared; the zone list is copied so zones added to the copy stay there.
	 */
	public final Frame copy() {
		// The region and box are shared with the copy. Each zone is copied, so zones stay
		// separate.
		Frame f = new Frame(region, offsetX, offsetY, duration, transform, box);
		for (int i = 0; i < zones.size(); i++)
			f.zones.addElement(((Zone)zones.elementAt(i)).copy());
		return f;
	}

}
