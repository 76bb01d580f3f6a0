/*
 * Holds one style rule's properties: width, height, depth, two booleans, inner and outer drawing
 * states, and several nested value objects. ContentDispatcher.applyPageMargins reads the inner and
 * outer states to extend the section margins. All members are plain accessors with no validation.
 */
package app.layout2;

class ElementContext2 extends RuleEntry
{
    private int width;
    private int height;
    private int depth;
    private boolean flag;
    /**
     * inner, outer and frame stay null until set, so readers such as applyPageMargins check them
     * for null.
     */
    private DrawingState inner;
    private DrawingState outer;
    private StylePair settings;
    private ColumnInfo frame;
    private SpacingValues props;
    private Bounds4 sharedSet;
    private boolean locked;

    /**
     * settings, props and sharedSet are created here, so their getters never return null, and
     * locked starts false.
     */
    ElementContext2()
    {
        this.settings = new StylePair();
        this.props = new SpacingValues();
        this.sharedSet = new Bounds4();
        this.locked = false;
    }

    final void setFlag(boolean pFlag)
    {
        flag = pFlag;
    }

    final void setLocked(boolean pValue)
    {
        locked = pValue;
    }

    final void setFrame(ColumnInfo pFrame)
    {
        frame = pFrame;
    }

    final void setInner(DrawingState s)
    {
        inner = s;
    }

    final int getWidth()
    {
        return width;
    }

    final int getHeight()
    {
        return height;
    }

    final int getDepth()
    {
        return depth;
    }

    final boolean isFlag()
    {
        return flag;
    }

    final DrawingState getInner()
    {
        return inner;
    }

    final DrawingState getOuter()
    {
        return outer;
    }

    final Bounds4 getSharedSet()
    {
        return sharedSet;
    }

    final SpacingValues getProps()
    {
        return props;
    }

    final StylePair getSettings()
    {
        return settings;
    }

    final ColumnInfo getFrame()
    {
        return frame;
    }

    final boolean isLocked()
    {
        return locked;
    }

    final void setOuter(DrawingState pOuter)
    {
        outer = pOuter;
    }

    final void setWidth(int pWidth)
    {
        width = pWidth;
    }

    final void setHeight(int pHeight)
    {
        height = pHeight;
    }

    final void setDepth(int pDepth)
    {
        depth = pDepth;
    }
}
