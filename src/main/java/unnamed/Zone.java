package unnamed;

public final class Zone {

	public int x;
	public int y;
	public int w;
	public int h;
	public String name;
	public Object data;


	public Zone(int x, int y, int w, int h, String name) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.name = name;
	}

	/**
	 * Compares position, size and name but not data. A null name throws here.
	 */
	public final boolean equals(Object o) {
		if (o instanceof Zone) {
			Zone other = (Zone)o;
			return x == other.x
				&& y == other.y
				&& w == other.w
				&& h == other.h
				&& name.equals(other.name);
		} else {
			return false;
		}
	}

	/**
	 * Built from what equals compares, so equal zones hash alike. A null name throws here too.
	 */
	public final int hashCode() {
		return (((x * 31 + y) * 31 + w) * 31 + h) * 31 + name.hashCode();
	}

	/**
	 * data is not carried into the copy.
	 */
	public final Zone copy() {
		return new Zone(x, y, w, h, name);
	}
}
