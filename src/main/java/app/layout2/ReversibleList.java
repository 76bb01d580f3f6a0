/*
 * A list whose iteration order, front to back or back to front, is fixed at construction. The
 * constructors take a single item (forward), a copied sub-range, or nothing. The iterator walks
 * the same elements list the outer class fills.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import app.core.Lists;

class ReversibleList<T> implements Iterable<T>
{
	private boolean reversed;
	private ArrayList<T> elements = new ArrayList<T>();

	ReversibleList(T singleItem) {
		this(false);

		Lists.addAndGetIndex(this.elements, singleItem);
	}

	/**
	 * Copies length items from start before storing them.
	 */
	ReversibleList(ArrayList<T> items, int start, int length, boolean isReversed) {
		this(Lists.subListCopy(items, start, length), isReversed);
	}

	ReversibleList(boolean isReversed)
	{
		this.reversed = isReversed;
	}

	private ReversibleList(Iterable<T> items, boolean isReversed)
	{
		this(isReversed);
		Lists.addAllFrom(this.elements, items);
	}

	final void add(T element) {
		Lists.addAndGetIndex(this.elements, element);
	}

	final boolean isReversed()
	{
		return this.reversed;
	}

	@Override
	public Iterator<T> iterator() {
		return new DirectedIterator(this.elements, this.reversed);
	}

	/**
	 * hasNext moves the cursor and next only reads it, so each next needs exactly one hasNext
	 * before it, as a for-each loop provides.
	 */
	private final class DirectedIterator implements Iterator<T> {
		private ArrayList<T> items;
		private boolean backwards;
		private int cursor = -1;

		DirectedIterator(ArrayList<T> items, boolean backwards) {
			this.items = items;
			this.backwards = backwards;
		}

		private int startIndex()
		{
			return this.backwards ? 0 : this.items.size() - 1;
		}

		private int endIndex() {
			return this.backwards ? this.items.size() - 1 : 0;
		}

		@Override
		public final boolean hasNext()
		{
			if (this.items.size() == 0)
				return false;
			// The first call places the cursor at index 0 going forward, or at the last index
			// going backwards. Example: [a, b, c] reversed yields c, b, a, then stops when the
			// cursor reaches 0.
			if (this.cursor == -1)
			{
				this.cursor = endIndex();
				return true;
			}if (this.cursor == startIndex()) {
				return false;
			}
			this.cursor = (this.backwards ? this.cursor - 1 : this.cursor + 1);
			return true;
		}

		@Override
		public final T next()
		{
			if (this.cursor == -1) {
				throw new IllegalStateException("An enumeration should be started before accessing current value.");
			}
			return this.items.get(this.cursor);
		}

		@Override
		public final void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
