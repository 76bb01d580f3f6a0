/*
 * Holds a cell's top, bottom and left borders on top of the inherited item list, with copying and
 * value equality over the three borders.
 */
package app.layout2;

import app.core.Preconditions;

final class CellBorders extends ListHolder implements Cloneable
{

    private DoubleBox topBorder;
    private DoubleBox bottomBorder;
    private DoubleBox leftBorder;

    /**
     * Turns the checked CloneNotSupportedException into an IllegalStateException so copy need not
     * declare it.
     */
    private Object cloneObject()
    {
        try
        {
            return clone();
        } catch (CloneNotSupportedException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    final void setLeftBorder(DoubleBox leftBorder1)
    {
        leftBorder = leftBorder1;
    }

    final void setBottomBorder(DoubleBox bottomBorder1)
    {
        bottomBorder = bottomBorder1;
    }

    final void setTopBorder(DoubleBox topBorder1)
    {
        topBorder = topBorder1;
    }

    final DoubleBox getLeftBorder()
    {
        return leftBorder;
    }

    final DoubleBox getBottomBorder()
    {
        return bottomBorder;
    }

    final DoubleBox getTopBorder()
    {
        return topBorder;
    }

    final CellBorders copy()
    {
        // The clone shares the source's border objects; only the item list is replaced, with the
        // result of copyOfItems().
        CellBorders newBorders = (CellBorders) cloneObject();
        newBorders.setItems(copyOfItems());
        return newBorders;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!Preconditions.sameHashAndClass(this, other))
            return false;
        CellBorders otherBorders = (CellBorders) other;
        // The item list takes no part in equality, and all three borders must be non-null here.
        return topBorder.equals(otherBorders.topBorder) && bottomBorder.equals(otherBorders.bottomBorder) && leftBorder.equals(otherBorders.leftBorder);
    }

    @Override
    public final int hashCode()
    {
        // XOR lets equal borders cancel: with top equal to bottom, the hash is left's alone.
        return topBorder.hashCode() ^ bottomBorder.hashCode() ^ leftBorder.hashCode();
    }
}
