/*
 * Collects StyleBox items without duplicates, keyed by each item's getPrevious value. The first
 * item for a key is kept in both the map and the insertion-ordered list, and later items with the
 * same key are dropped. getItems returns that list itself.
 */
package app.layout2;

import app.core.Lists;
import app.core.MapUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class Store {
	private HashMap<SingleRun, StyleBox> itemMap;
	private ArrayList<StyleBox> itemList;

	Store() {
		itemMap = new HashMap();
		itemList = new ArrayList();
	}

	public final void addAll(ArrayList<StyleBox> items) {
		Iterator iterator = items.iterator();

		while (iterator.hasNext()) {
			StyleBox item = (StyleBox) iterator.next();
			this.addItem(item);
		}

	}

	public final ArrayList<StyleBox> getItems() {
		return this.itemList;
	}

	public final void addItem(StyleBox item) {
		if (!this.itemMap.containsKey(item.getPrevious())) {
			MapUtil.add(this.itemMap, item.getPrevious(), item);
			Lists.addAndGetIndex(this.itemList, item);
		}

	}
}
