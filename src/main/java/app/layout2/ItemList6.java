package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * A generic list collection that maintains an ordered list of items and provides
 * count information.
 */
public abstract class ItemList6<T> implements Iterable<T>
{
	private ArrayList<T> items = new ArrayList<T>();

	public void add(T item)
	{
		// A null item is rejected with a NullPointerException that names "item".
		Objects.requireNonNull(item, "item");
		Lists.addAndGetIndex(this.items, item);
	}

	public int getCount()
	{
		return items.size();
	}

	@Override
	public Iterator<T> iterator()
	{
		// This is the backing list's own iterator, so adding during iteration follows ArrayList
		// rules.
		return this.items.iterator();
	}
}
