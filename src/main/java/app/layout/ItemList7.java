/*
 * Keeps Item2 entries for a SlicerCache owner in the inherited list, returning each added item's
 * index and reading by position.
 */
package app.layout;


class ItemList7 extends AbstractItemList {

	SlicerCache owner;

	ItemList7(SlicerCache owner) {
		this.owner = owner;
	}

	int addItem(Item2 item) {
		ListUtil.add(items, item);
		return items.size() - 1;
	}

	public Item2 getItem(int row) {
		return (Item2) items.get(row);
	}

	@Override
	public Object get(int i) {
		return getItem(i);
	}
}
