/*
 * Iteration state over a Grid cursor with a fixed stride and two bounds, taken from the cursor's
 * depth and length2 in an order the flag chooses. height is the stride times endIndex, and reset
 * rewinds the cursor and clears the inherited counters.
 */
package app.layout;

abstract class DimensionedRecord extends AbstractIterationState
{
    protected final int stride;
    protected final int startIndex;
    protected final int endIndex;
    
    public DimensionedRecord(Grid cursor, int stride, boolean flag)
    {
        super(cursor);
        this.stride = stride;
        if (flag)
        {
            this.startIndex = cursor.depth();
            this.endIndex = cursor.length2();
        }
        else
        {
            this.startIndex = cursor.length2();
            this.endIndex = cursor.depth();
        }
    }
    
    @Override
    public int height()
    {
        return this.stride * this.endIndex;
    }
    
    @Override
    public void reset()
    {
        super.cursor.reset();
        this.currentCount = 0;
        this.currentIndex = -1;
        this.atStart = true;
        this.atEnd = true;
    }
}
