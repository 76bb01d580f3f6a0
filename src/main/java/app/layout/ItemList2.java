/*
 * Item list tied to an owning cell; both add methods append and return the new item's position.
 */
package app.layout;


public class ItemList2 extends AbstractItemList {

	Cell owner;

	ItemList2(Cell owner) {
		this.owner = owner;
	}

	int addItem(ListItem item) {
		ListUtil.add(items, item);
		return items.size() - 1;
	}

	@Override
	public ListItem get(int i) {
		return (ListItem) items.get(i);
	}

	int addNewItem() {
		ListItem item = new ListItem(this);
		ListUtil.add(items, item);
		return items.size() - 1;
	}

}
