/*
 * Pairs a style index and name with a list of entries that starts empty.
 */
package app.layout;

import java.util.ArrayList;

class StyleEntry {
	 int index;
	 String name;
	 ArrayList entries;

	StyleEntry(int index, String name) {
		this.index = index;
		this.name = name;
		entries = new ArrayList();
	}
}
