/*
 * Mutable layout state for one shape: start and end nodes, width and height, x/y/z position, a
 * fill, and three flags. Locked and visible start true and can only be cleared. Selected starts
 * false and can be set or cleared. Each setter stores its value without checking it, so callers
 * own any range rules.
 */
package app.layout2;

final class ByteReader2
{
    /**
     * Stacking value, read and written only through getZ and setZ.
     */
    private int Z;
    private DoubleExtent endNode;
    private DoubleExtent startNode;

    private double height = 0;
    private double width = 0;

    /**
     * No setter turns locked or visible back on, so once cleared they stay false for the life of
     * this object.
     */
    private boolean locked = true;
    private boolean selected = false;
    private boolean visible = true;

    private PreferredWidth fill;

    ByteReader2()
    {
    }

    final void setFill(PreferredWidth v)
    {
        fill = v;
    }

    final void setEndNode(DoubleExtent v)
    {
        endNode = v;
    }

    final void setHeight(double v)
    {
        height = v;
    }

    final void setWidth(double v)
    {
        width = v;
    }

    final void setStartNode(DoubleExtent v)
    {
        startNode = v;
    }

    final DoubleExtent getEndNode()
    {
        return this.endNode;
    }

    final DoubleExtent getStartNode()
    {
        return this.startNode;
    }

    final double getHeight()
    {
        return this.height;
    }

    final double getWidth()
    {
        return this.width;
    }

    /**
     * Counterpart of clearSelected; together they are the only flag that can change in both
     * directions.
     */
    final void markSelected()
    {
        selected = true;
    }

    /** Clears the selected flag (TableLayout2: an auto-width entry clears all three flags). */
    final void clearSelected()
    {
        selected = false;
    }

    final boolean isSelected()
    {
        return selected;
    }

    final void clearLocked()
    {
        locked = false;
    }

    final boolean isLocked()
    {
        return locked;
    }

    final void clearVisible()
    {
        this.visible = false;
    }

    final boolean isVisible()
    {
        return visible;
    }


    final PreferredWidth getFill()
    {
        return fill;
    }

    // POSITION ============================================================================================================================

	private int X;

	private int Y;

    final int getZ()
    {
        return this.Z;
    }

	final int getY()
	{
		return Y;
	}

	final int getX()
	{
		return X;
	}

    final void setX(int v)
    {
        this.X = v;
    }

    final void setZ(int v)
    {
        this.Z = v;
    }

    final void setY(int v)
    {
        this.Y = v;
    }
}
