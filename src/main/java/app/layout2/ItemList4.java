/*
 * Growable list of SizedName items appended in order; get throws IndexOutOfBoundsException outside
 * 0..size()-1.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ItemList4 {
	private ArrayList<SizedName> items = new ArrayList();

	final int size() {
		return items.size();
	}

	final void add(SizedName item) {
		Lists.addAndGetIndex(items, item);
	}

	public final SizedName get(int index) {
		return items.get(index);
	}
}
