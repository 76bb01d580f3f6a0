package app.layout;

class SortableItem implements Comparable
{
    SortableItem(NumberUtil4 item)
    {
        this.item = item;
    }

    /**
     * returns the item
     */
    NumberUtil4 getItem()
    {
        return item;
    }

    /**
     * returns the order
     */
    int getOrder()
    {
        return item.getSeriesIndex();
    }

    /* Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @throws ClassCastException if the specified object's type prevents it
     *         from being compared to this Object.
     */
    @Override
    public int compareTo(Object o2)
    {
        if (o2 == null) return -1;

        SortableItem i2 = (SortableItem)o2;

        if ( (getIndex() == i2.getIndex()) && (getOrder() == i2.getOrder()) )
            return 0;

        if (getIndex() > i2.getIndex())
            return 1;

        if (getIndex() < i2.getIndex())
            return -1;
        else
        {
            if (getOrder() > i2.getOrder())
                return 1;
            else
                return -1;
        }
    }

    /**
     * Returns the index
     */
    int getIndex()
    {
        return item.getIndex();
    }

    private NumberUtil4 item;
}
