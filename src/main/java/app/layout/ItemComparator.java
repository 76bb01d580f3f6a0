package app.layout;

import java.util.Comparator;

class ItemComparator implements Comparator
{
    public int compare(Object item1, Object item2)
    {
        if (((Item) item1).getOrder() < ((Item) item2).getOrder())
            return -1;

        if (((Item) item1).getOrder() > ((Item) item2).getOrder())
            return 1;

        // Ordered by getOrder, with ties broken by ascending index.
        return ((Item) item1).getIndex() - ((Item) item2).getIndex();
    } // compare
} // ItemComparator
