/*
 * Record of a slot's start, end and limit, fixed at construction, plus a current value and an
 * optional ItemList2 annotation set later. The count argument is stored as end, and the input and
 * output arguments are not stored.
 */
package app.core;

public final class LayoutSlot
{
    private int start;

    private int end;

    private int limit;

    private int current;

    private ItemList2 annotation;

    public LayoutSlot(int start, int count, int input, int capacity, int output)
    {
        this.start = start;
        this.end = count;
        this.limit = capacity;
    }

    public final int getStart()
    {
        return this.start;
    }

    public final void setCurrent(int value)
    {
        this.current = value;
    }

    public final void setAnnotation(ItemList2 value)
    {
        this.annotation = value;
    }

    public final int getCurrent()
    {
        return this.current;
    }

    public final boolean hasAnnotation()
    {
        return this.annotation != null;
    }

    public final ItemList2 getAnnotation()
    {
        return this.annotation;
    }

    public final int getLimit()
    {
        return this.limit;
    }

    public final int getEnd()
    {
        return this.end;
    }
}
