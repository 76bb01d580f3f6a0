/*
 * A thin list wrapper that passes each operation on to one private ArrayList.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ObjectList<T>
implements Iterable<T>
{
    public ObjectList()
    {
        this.items = new ArrayList<T>();
    }

    public ObjectList(final int capacity)
    {
        this.items = new ArrayList<T>(capacity);
    }

    public final void add(final T v)
    {
        Lists.addAndGetIndex(items, v);
    }

    public final void reverse()
    {
        Collections.reverse(items);
    }

    public final void set(final int idx, final T v)
    {
        items.set(idx, v);
    }

    public final void clear()
    {
        items.clear();
    }

    public final void ensureCapacity(final int capacity)
    {
        items.ensureCapacity(capacity);
    }

    /**
     * Shifts every remaining item down one place; on an empty list it throws
     * IndexOutOfBoundsException.
     */
    public final void removeFirst()
    {
        items.remove(0);
    }

    /**
     * An index out of range throws IndexOutOfBoundsException, here and in set.
     */
    public final T get(final int idx)
    {
        return items.get(idx);
    }

    public final int getCount()
    {
        return items.size();
    }

    @Override
    public Iterator<T> iterator()
    {
        // Returns the ArrayList's own iterator, which supports remove and fails fast if the list
        // is changed in any other way while iterating.
        return items.iterator();
    }

    public final void sort(final Comparator<T> comparator)
    {
        // Collections.sort is stable, so items that compare equal keep their order.
        Collections.sort(items, comparator);
    }
    private ArrayList<T> items;
}
