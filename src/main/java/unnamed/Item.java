package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of the bag, the shop or the worn gear, built by name from the table /str/item.str.
 * kind is the Inventory bucket (0 consumable, 1 material, 2 equipment); for equipment, group is
 * the set (0 none, 1 幻影, 2 秘银, 3 斗士, 4 君王) and slot the place it is worn (1 weapon, 2 armor,
 * 3 shoes, 4 ring, 0 none). A suit row is an equipment row with slot 0: the set bonus.
 */
public final class Item {


	/** Indexes of the adjustments, in the order of the table's keys (ADJUSTMENT_KEYS). */
	public static final int HP = 0, EN = 1, ER = 2, ATK = 3, DEF = 4, PRY = 5, DDG = 6, CRT = 7, BDR = 8,
			PARRY_RATE = 9, VALOR_RATE = 10, COUNTERATTACK_RATE = 11, IMPERTINENCE_RATE = 12,
			WEAKEN_ARMOR_RATE = 13, TELESPORT_RATE = 14, HIT_AGAIN_RATE = 15, VENGEANCE_RATE = 16, JINK_RATE = 17;

	/** Keys of the adjustment column of item.str, "atk=5,def=2". */
	public static final String[] ADJUSTMENT_KEYS = {"hp", "en", "er", "atk", "def", "pry", "ddg", "crt", "bdr",
			"parryRate", "valorRate", "counterattackRate", "impertinenceRate", "weakenArmorRate", "telesportRate",
			"hitAgainRate", "vengeanceRate", "jinkRate"};

	private static final String TABLE = "/str/item.str";

	/** Parsed rows of the table by name, and the names in table order. */
	private static Hashtable rows;
	private static Vector names;


	public String name;
	public String description;
	public int kind;
	public int group;
	public int slot;
	/** Buy price; -1 = cannot be sold or traded. */
	public int price;
	public int count;
	/** Run by use(): item.setXxxAdj(..), user.addHP(..), item.remove(). */
	public String script;
	/** Run by onEquip(), may be empty. */
	public String equipScript;

	public int hpAdj, enAdj, erAdj, atkAdj, defAdj, pryAdj, ddgAdj, crtAdj, bdrAdj, parryRateAdj, valorRateAdj,
			counterattackRateAdj, impertinenceRateAdj, weakenArmorRateAdj, telesportRateAdj, hitAgainRateAdj,
			vengeanceRateAdj, jinkRateAdj;

	/** ms a buff of this item lasts (left, once it is a buff); 0 = no buff. */
	private long time;


	public Item(String name) {
		this(name, 1);
	}

	/**
	 * An unknown name gives a consumable that cannot be sold, with no description and no script.
	 */
	public Item(String name, int count) {
		// A null name becomes "", which has no row in the table.
		this.name = name == null ? "" : name;
		this.count = count;
		description = "";
		script = "";
		equipScript = "";
		// Defaults for an unknown name; read() replaces them when the table has a row.
		price = -1;
		String[] row = (String[])table().get(this.name);
		if (row != null)
			read(row);
	}

	/**
	 * Columns: name/kind/group/slot/price/time in s/adjustments/script/equip script/description;
	 * "-" is an empty field.
	 */
	private void read(String[] row) {
		kind = MathUtil.toInt(row[1], 0);
		// A kind outside 0-2, or an unreadable one, falls back to consumable.
		if (kind < 0 || kind > 2)
			kind = 0;
		group = MathUtil.toInt(row[2], 0);
		slot = MathUtil.toInt(row[3], 0);
		price = MathUtil.toInt(row[4], 0);
		// The table gives seconds; for example 30 becomes 30000 ms.
		time = MathUtil.toInt(row[5], 0) * 1000L;
		String[] pairs = MathUtil.split(field(row[6]), ",");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			// Pairs without '=', or with nothing before it, are skipped. Unknown keys are ignored,
			// and a repeated key keeps its last value.
			if (eq > 0) {
				String key = pairs[i].substring(0, eq).trim();
				for (int k = 0; k < ADJUSTMENT_KEYS.length; k++)
					if (ADJUSTMENT_KEYS[k].equals(key))
						setAdjustment(k, MathUtil.toInt(pairs[i].substring(eq + 1), 0));
			}
		}
		script = field(row[7]);
		equipScript = field(row[8]);
		// The description is the rest of the line, so it may hold a '/'.
		StringBuffer text = new StringBuffer(field(row[9]));
		// split() also cuts the description at each '/', so the extra columns are joined back
		// here.
		for (int i = 10; i < row.length; i++)
			text.append('/').append(row[i]);
		description = text.toString();
	}

	/** A copy with all fields and the given count. */
	public final Item copy(int count) {
		// Starts from the table row, then copies this item's current values over it, so changes
		// made after loading carry over.
		Item item = new Item(name, count);
		item.description = description;
		item.kind = kind;
		item.group = group;
		item.slot = slot;
		item.price = price;
		item.script = script;
		item.equipScript = equipScript;
		item.time = time;
		for (int i = 0; i < ADJUSTMENT_KEYS.length; i++)
			item.setAdjustment(i, adjustment(i));
		return item;
	}

	/** Half the price, paid to the player for one piece. */
	public final int sellPrice() {
		// For example a price of 15 pays 7. A price of 0 or -1 pays nothing.
		return price > 0 ? price / 2 : 0;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	/**
	 * Runs the item's script with this item as parent; the script itself consumes the item
	 * (item.remove()). Player.buffs.apply(item) then makes a timed item a buff.
	 */
	public final void use(RolePlayingCanvas host) {
		if (script.length() > 0)
			host.runScript(script, this);
	}

	/** Runs the equip script, if any, after the item is worn. */
	public final void onEquip(RolePlayingCanvas host) {
		if (equipScript.length() > 0)
			host.runScript(equipScript, this);
	}

	/**
	 * An index outside 0-17 reads 0, and setAdjustment ignores it.
	 */
	public final int adjustment(int index) {
		switch (index) {
			case HP: return hpAdj;
			case EN: return enAdj;
			case ER: return erAdj;
			case ATK: return atkAdj;
			case DEF: return defAdj;
			case PRY: return pryAdj;
			case DDG: return ddgAdj;
			case CRT: return crtAdj;
			case BDR: return bdrAdj;
			case PARRY_RATE: return parryRateAdj;
			case VALOR_RATE: return valorRateAdj;
			case COUNTERATTACK_RATE: return counterattackRateAdj;
			case IMPERTINENCE_RATE: return impertinenceRateAdj;
			case WEAKEN_ARMOR_RATE: return weakenArmorRateAdj;
			case TELESPORT_RATE: return telesportRateAdj;
			case HIT_AGAIN_RATE: return hitAgainRateAdj;
			case VENGEANCE_RATE: return vengeanceRateAdj;
			case JINK_RATE: return jinkRateAdj;
			default: return 0;
		}
	}

	public final void setAdjustment(int index, int value) {
		switch (index) {
			case HP: hpAdj = value; break;
			case EN: enAdj = value; break;
			case ER: erAdj = value; break;
			case ATK: atkAdj = value; break;
			case DEF: defAdj = value; break;
			case PRY: pryAdj = value; break;
			case DDG: ddgAdj = value; break;
			case CRT: crtAdj = value; break;
			case BDR: bdrAdj = value; break;
			case PARRY_RATE: parryRateAdj = value; break;
			case VALOR_RATE: valorRateAdj = value; break;
			case COUNTERATTACK_RATE: counterattackRateAdj = value; break;
			case IMPERTINENCE_RATE: impertinenceRateAdj = value; break;
			case WEAKEN_ARMOR_RATE: weakenArmorRateAdj = value; break;
			case TELESPORT_RATE: telesportRateAdj = value; break;
			case HIT_AGAIN_RATE: hitAgainRateAdj = value; break;
			case VENGEANCE_RATE: vengeanceRateAdj = value; break;
			case JINK_RATE: jinkRateAdj = value; break;
			default: break;
		}
	}

	/** A random item of the table that can be traded (price >= 0), for game.luckyDraw(). */
	public static Item randomItem() {
		Vector candidates = new Vector();
		// Called for its side effect: names is filled only by table().
		table();
		for (int i = 0; i < names.size(); i++) {
			String[] row = (String[])rows.get(names.elementAt(i));
			// Tests the raw price column; an unreadable price counts as 0 and is therefore
			// tradeable.
			if (MathUtil.toInt(row[4], 0) >= 0)
				candidates.addElement(names.elementAt(i));
		}
		if (candidates.size() == 0)
			return new Item("");
		return new Item((String)candidates.elementAt(MathUtil.random(0, candidates.size() - 1)));
	}

	/**
	 * Name of the suit row (equipment, slot 0) of set group, or null.
	 */
	public static String suitName(int group) {
		table();
		for (int i = 0; i < names.size(); i++) {
			String[] row = (String[])rows.get(names.elementAt(i));
			// Kind 2 with slot 0 marks a suit row. The first such row of the group, in table
			// order, wins.
			if (MathUtil.toInt(row[1], 0) == 2 && MathUtil.toInt(row[3], 0) == 0 && MathUtil.toInt(row[2], 0) == group)
				return (String)names.elementAt(i);
		}
		return null;
	}

	/** The parsed table, read once; an unreadable table is empty. */
	private static Hashtable table() {
		// Loaded once. After a failed read the partial, usually empty, table is kept and never
		// read again.
		if (rows == null) {
			Hashtable parsed = new Hashtable();
			Vector order = new Vector();
			try {
				String[] lines = TextTable.readLines(TABLE);
				for (int i = 0; i < lines.length; i++) {
					String[] row = MathUtil.split(lines[i], "/");
					// Rows with fewer than 10 columns are skipped, and for a repeated name the
					// first row wins.
					if (row.length >= 10 && !parsed.containsKey(row[0].trim())) {
						// Names are stored trimmed, but the constructor does not trim, so a lookup
						// needs the exact trimmed name.
						row[0] = row[0].trim();
						parsed.put(row[0], row);
						order.addElement(row[0]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// names is set before rows, so whenever rows is not null, names is not null either.
			names = order;
			rows = parsed;
		}
		return rows;
	}

	private static String field(String s) {
		s = s.trim();
		return s.equals("-") ? "" : s;
	}

}
