package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Header of a save slot: a 40x40 thumbnail, the save time (also as "MM/DD hh:mm" text) and the
 * names of the place.
 */
public final class HistoryEntry {


	public int slot;
	public int[] thumbnail;
	public long time;
	public String timestamp;
	public String mapName, areaName, tilesetName;


	public HistoryEntry(int slot, int[] thumbnail, long time, String mapName, String areaName, String tilesetName) {
		this.slot = slot;
		this.thumbnail = thumbnail;
		this.mapName = mapName;
		this.areaName = areaName;
		this.tilesetName = tilesetName;
		setTime(time);
	}

	public final void setTime(long time) {
		this.time = time;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		// Calendar.MONTH counts from 0, hence the +1. The time is read in the phone's default time
		// zone. For example, 5 March 9:07 gives "03/05 09:07".
		timestamp = two(c.get(Calendar.MONTH) + 1) + "/" + two(c.get(Calendar.DAY_OF_MONTH)) + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
	}

	/**
	 * Pads one digit to two, 7 to "07".
	 */
	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

}
