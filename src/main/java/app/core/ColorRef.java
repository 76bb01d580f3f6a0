/*
 * Pairs an integer index with a Color2; both are set once in the constructor and only read
 * afterwards.
 */
package app.core;

public final class ColorRef
{
    private int index;

    private Color2 color;

    public ColorRef(int index, Color2 color)
    {
        this.index = index;
        this.color = color;
    }

    public final int getIndex()
    {
        return index;
    }

    public final Color2 getColor()
    {
        return color;
    }
}
