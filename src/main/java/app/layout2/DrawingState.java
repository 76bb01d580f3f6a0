/*
 * Mutable holder for indents, a hidden flag, a shading pair and a ColumnInfo, read and set through
 * package-level accessors.
 */
package app.layout2;

final class DrawingState extends RuleEntry
{
    /**
     * Created with the object, so getShading never returns null; there is no setter, so callers
     * change it in place.
     */
    private StylePair shading=new StylePair();

    private int leftIndent;

    private int firstIndent;

    private boolean hidden=false;

    /**
     * Null until setShape is called.
     */
    private ColumnInfo shape;

    final int getFirstIndent()
    {
        return firstIndent;
    }

    final int getLeftIndent()
    {
        return leftIndent;
    }

    final void setFirstIndent(int firstIndent)
    {
        this.firstIndent = firstIndent;
    }

    final void setLeftIndent(int leftIndent)
    {
        this.leftIndent = leftIndent;
    }

    final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    final void setShape(ColumnInfo shape)
    {
        this.shape = shape;
    }

    final boolean isHidden()
    {
        return hidden;
    }

    final StylePair getShading()
    {
        return shading;
    }

    final ColumnInfo getShape()
    {
        return shape;
    }
}
