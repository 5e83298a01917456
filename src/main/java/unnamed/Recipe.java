package unnamed;

import java.util.Vector;

/**
 * A forge recipe: the materials (Items with name and count) that make one product. Game.recipes
 * holds them in the order of the forge list (/str/recipe.str).
 */
public final class Recipe {


	/** Items whose count is the number needed. */
	public Vector materials = new Vector();

	public String product;


	/**
	 * line is "product/material*count/material*count..."; a material without "*count" needs one.
	 */
	public Recipe(String line) {
		String[] parts = MathUtil.split(line, "/");
		// Everything before the first '/' is the product name. Empty material parts are skipped.
		product = parts[0].trim();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0)
				continue;
			int count = 1;
			int star = part.indexOf('*');
			if (star >= 0) {
				try {
					// A count that cannot be read gives 1, the same as leaving "*count" out.
					count = Integer.parseInt(part.substring(star + 1).trim());
				} catch (NumberFormatException e) {
					count = 1;
				}
				part = part.substring(0, star).trim();
			}
			materials.addElement(new Item(part, count));
		}
	}

	/**
	 * With every material in the bag in the needed count, takes them and adds the product;
	 * otherwise changes nothing and returns false.
	 */
	public final boolean craft(Player player) {
		Inventory bag = player.inventory;
		// All materials are checked before any is taken, so a failed craft leaves the bag
		// unchanged.
		for (int i = 0; i < materials.size(); i++) {
			Item material = (Item)materials.elementAt(i);
			if (bag.count(material) < material.count)
				return false;
		}
		for (int i = 0; i < materials.size(); i++) {
			Item material = (Item)materials.elementAt(i);
			bag.remove(material, material.count);
		}
		// Each craft makes exactly one product.
		bag.add(new Item(product));
		return true;
	}

	/** All recipes of /str/recipe.str in file order; none if the file cannot be read. */
	public static Recipe[] loadAll() {
		try {
			String[] lines = TextTable.readLines("/str/recipe.str");
			Recipe[] recipes = new Recipe[lines.length];
			for (int i = 0; i < lines.length; i++)
				recipes[i] = new Recipe(lines[i]);
			return recipes;
		} catch (Exception e) {
			e.printStackTrace();
			return new Recipe[0];
		}
	}
}
