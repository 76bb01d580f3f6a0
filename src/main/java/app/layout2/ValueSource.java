/*
 * Base for sources that open an iterator of ints from a given start. firstValue takes the first
 * value, and countValues drains a freshly opened iterator to count what it yields, e.g. 3 for
 * three values and 0 for none.
 */
package app.layout2;

import java.util.Iterator;

abstract class ValueSource {
	public abstract IterableBase openIterator(int start);

	final int firstValue(int start) {
		Iterator<Integer> source = openIterator(start);
		source.hasNext();
		return ((Integer)source.next()).intValue();
	}

	final int countValues(int offset) {
		IterableBase iterator = openIterator(offset);
		iterator.iterator();
		int count = 0;

		while (iterator.hasNext()) {
			iterator.next();
			++count;
		}

		return count;
	}
}
