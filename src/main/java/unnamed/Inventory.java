/*
 * Groups items into three Vectors indexed by Item.kind and merges entries by name, keeping one
 * stored Item per name whose count field is the stack size. Every method that indexes by kind
 * needs kind to be 0, 1 or 2.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {


	private Vector[] buckets;
	
	
	
	public Inventory() {
		buckets = new Vector[3];
		buckets[0] = new Vector();
		buckets[1] = new Vector();
		buckets[2] = new Vector();
	}
	
	public final void add(Item item) {
		Vector bucket = buckets[item.kind];
		for (int i = 0; i < bucket.size(); i++) {
			Item stored;
			if ((stored = (Item)bucket.elementAt(i)).name.equals(item.name)) {
				// A duplicate name raises the stored count by one whatever the incoming item's
				// count is, and the incoming object is not kept.
				stored.count++;
				return;
			}
		}
		bucket.addElement(item);
	}
	
	public final void addAll(Vector items) {
		int count = items.size();
		for (int i = 0; i < count; i++)
			add((Item)items.elementAt(i));
	}
	
	public final void remove(Item item, int count) {
		Vector bucket = buckets[item.kind];
		for (int i = 0; i < bucket.size(); i++) {
			Item stored;
			if ((stored = (Item)bucket.elementAt(i)).name.equals(item.name)) {
				// Removing at least the stored count drops the whole entry: stored 3, remove 5
				// leaves no entry; a name not found is ignored.
				if (stored.count > count)
					stored.count -= count;
				else
					bucket.removeElementAt(i);
				return;
			}
		}
	}
	
	public final Item findByName(String name) {
		for (int i = 0; i < buckets.length; i++) {
			Vector bucket = buckets[i];
			for (int j = 0; j < bucket.size(); j++)
				if (((Item)bucket.elementAt(j)).name.equals(name))
					return (Item)bucket.elementAt(j);
		}
		return null;
	}
	
	public final Vector getList(int kind) {
		// The live Vector is returned, so changes made by callers alter the inventory.
		return buckets[kind];
	}
	
	public final int count(Item item) {
		Vector bucket = buckets[item.kind];
		for (int i = 0; i < bucket.size(); i++) {
			Item stored;
			if ((stored = (Item)bucket.elementAt(i)).name.equals(item.name))
				return stored.count;
		}
		return 0;
	}
	
	public final Item pickByKind(int kind) {
		// Only bucket 0 is searched, and the argument is matched against each item's group, not
		// its kind.
		Vector bucket = buckets[0];
		int count = 0;
		for (int i = 0; i < bucket.size(); i++)
			if (((Item)bucket.elementAt(i)).group == kind)
				count++;
		if (count > 0) {
			int n = 0;
			// Assumes MathUtil.random includes both ends, so x falls in 1..count. For example, with 3
			// matches, x = 2 selects the second match.
			int x = MathUtil.random(1, count);
			for (int i = 0; i < bucket.size(); i++) {
				Item item;
				if ((item = (Item)bucket.elementAt(i)).group == kind)
					if (++n == x)
						return item;
			}
			return null;
		} else
			return null;
	}
	
	public final void clear() {
		for (int i = 0; i < buckets.length; i++)
			buckets[i].removeAllElements();
	}
	
}
