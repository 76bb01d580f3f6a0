package app.layout;


public class ItemList2 extends AbstractItemList {

	Environment2 owner;

	ItemList2(Environment2 owner) {
		this.owner = owner;
	}

	/**
	 * Returns the new item's index, usable with get.
	 */
	int addItem(ListItem item) {
		ListUtil.add(items, item);
		return items.size() - 1;
	}

	@Override
	public ListItem get(int i) {
		return items.get(i);
	}

	int addNewItem() {
		ListItem item = new ListItem(this);
		ListUtil.add(items, item);
		return items.size() - 1;
	}

}
