package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Wraps an ArrayList of HtmlElement with indexed access, stack-style last and removeLast, and
 * truncation to a given size.
 */
final class ItemList7
{
    private ArrayList<HtmlElement> items = new ArrayList<HtmlElement>();

    final void clear()
    {
        items.clear();
    }

    final int size()
    {
        return items.size();
    }

    final boolean isEmpty()
    {
        return (items.size() == 0);
    }

    /**
     * Removes size minus expectedSize elements starting at expectedSize: with five items and
     * expectedSize 3, indices 3 and 4 go.
     */
    final void truncate(int expectedSize)
    {
        int size = items.size();
        Lists.removeRange(items, expectedSize, size - expectedSize);
    }

    final HtmlElement get(int index)
    {
        return items.get(index);
    }

    final boolean contains(HtmlElement obj)
    {
        return items.contains(obj);
    }

    final int indexOf(HtmlElement obj)
    {
        return items.indexOf(obj);
    }

    final void set(int index, HtmlElement obj)
    {
        items.set(index, obj);
    }

    final void remove(HtmlElement obj)
    {
        items.remove(obj);
    }

    final void insert(int index, HtmlElement newElement)
    {
        int size = items.size();
        items.add(index, newElement);
    }

    final void append(HtmlElement newElement)
    {
        Lists.addAndGetIndex(items, newElement);
    }

    /**
     * On an empty list the index is -1, and ArrayList throws IndexOutOfBoundsException.
     */
    final void removeLast()
    {
        int size = items.size();
        items.remove(size - 1);
    }

    /**
     * Like removeLast, this throws IndexOutOfBoundsException on an empty list.
     */
    final HtmlElement last()
    {
        int size = items.size();
        HtmlElement result = items.get(size - 1);
        return result;
    }
}
