/*
 * Collects NamedResource entries by passing each one to Lists.addAndGetIndex and ignoring the
 * returned index. getItems() returns the backing list itself.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Collects {@link NamedResource} entries.
 */
final class ItemList12 {

	private ArrayList<NamedResource> items = new ArrayList<>();

	final void add(final NamedResource value) {
		Lists.addAndGetIndex(this.items, value);
	}

	final ArrayList<NamedResource> getItems() {
		return this.items;
	}
}
