/*
 * Sorts SortableItem objects by ascending getOrder and breaks ties by ascending getIndex, returned
 * as the difference of the two indexes; any other type fails the cast with ClassCastException.
 */
package app.layout;

import java.util.Comparator;

class ItemComparator implements Comparator
{
    public int compare(Object item1, Object item2)
    {
        if (((SortableItem) item1).getOrder() < ((SortableItem) item2).getOrder())
            return -1;

        if (((SortableItem) item1).getOrder() > ((SortableItem) item2).getOrder())
            return 1;

        return ((SortableItem) item1).getIndex() - ((SortableItem) item2).getIndex();
    } // compare
} // ItemComparator
