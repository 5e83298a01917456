package unnamed;

/**
 * One entry of the hero's buy or sell list, kept in the save. The Strings are never null, since
 * the save writes them with writeUTF.
 */
public final class Shop {


	public String name;
	public String description;
	public int price;
	public int stock;
	public String icon;
	public String script;
	public boolean sold;
	public boolean visible;
	public int minLevel;
	public int maxLevel;


	public Shop(String name, String description, int price, int stock, String icon, String script, boolean sold,
			boolean visible, int minLevel, int maxLevel) {
		// Null strings become "", because the save writes these fields with writeUTF.
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
		this.price = price;
		this.stock = stock;
		this.icon = icon == null ? "" : icon;
		this.script = script == null ? "" : script;
		this.sold = sold;
		this.visible = visible;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
	}

	/** An empty, hidden entry. */
	public Shop() {
		// visible false keeps the entry out of view, and every number is 0.
		this("", "", 0, 0, "", "", false, false, 0, 0);
	}
}
