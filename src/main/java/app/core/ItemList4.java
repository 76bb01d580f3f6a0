package app.core;

import java.util.Vector;

/**
 * A growable list of {@link ResultFactory} entries. An instance of this class is mutable.
 */
public final class ItemList4 {

	/**
	 * The backing collection of entries.
	 */
	private final Vector items;

	/**
	 * Creates an empty list with no entries.
	 */
	public ItemList4() {

		super();
		items = new Vector();
	}

	/**
	 * Returns the number of entries currently held in this list.
	 *
	 * @return the element count
	 */
	public final int getCount() {

		return items.size();
	}

	/**
	 * Appends an entry to this list.
	 *
	 * @param item the entry to append
	 */
	public final void add(ResultFactory item) {

		items.addElement(item);
	}

	/**
	 * Returns the entry at the specified index.
	 *
	 * @param index zero-based position of the desired entry
	 * @return the entry found at that position
	 */
	public final ResultFactory get(int index) {

		// Throws ArrayIndexOutOfBoundsException unless 0 <= index < getCount(). The cast cannot
		// fail, because add accepts only ResultFactory entries.
		return ((ResultFactory)items.elementAt(index));
	}
}
