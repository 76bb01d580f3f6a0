/*
 * An insertion-ordered list of strings that rejects null on add. copy fills a new list with the
 * same strings in the same order.
 */
package app.layout2;

import app.core.Lists;
import app.core.Preconditions;
import java.util.ArrayList;
import java.util.Iterator;

public class StringList implements Iterable<String> {

	private ArrayList<String> values;

	StringList() {
		values = new ArrayList<>();
	}

	public void add(String value) {
		Preconditions.requireNonNull(value, "value");
		Lists.addAndGetIndex(values, value);
	}

	public StringList copy() {
		StringList copy = new StringList();
		for (String item : this) {
			copy.add(item);
		}
		return copy;
	}

	@Override
	public Iterator<String> iterator() {
		return values.iterator();
	}

}
