package app.layout2;

/**
 * Chooses how a paragraph is laid out. getVisiblePart hides the part while it is unavailable or
 * suppressed.
 */
abstract class LayoutStrategy
{
    protected CompositeLayoutEntity node;
    protected LayoutEntity layoutPart;
    private boolean started;

    protected LayoutStrategy(CompositeLayoutEntity node)
    {
        this.node = node;
    }

    /**
     * An active table property on the text block selects ChainedCursor. Every other paragraph gets
     * the legacy strategy.
     */
    static LayoutStrategy create(Paragraph paragraph)
    {
        if (((TextBlockNode)((LayoutBox)paragraph.getLayout()).getContainer()).getTableProps2().isActive())
            return new ChainedCursor(paragraph);
        return new LegacyLayoutStrategy(paragraph);
    }

    protected abstract boolean isSuppressed();

    protected abstract boolean isAvailable();

    abstract boolean requiresFallback();

    final LayoutEntity getVisiblePart()
    {
        if (!isAvailable() || isSuppressed())
            return null;
        return layoutPart;
    }

    /**
     * Moves to the next visible part of the paragraph: the first call stays on the first part,
     * every later call steps on (requiresFallback); parts that are not visible are passed over.
     * False once no part is left.
     */
    final boolean hasNext()
    {
        while (true)
        {
            if (started)
            {
                if (!requiresFallback())
                    return false;
            }
            started = true;
            if (isSuppressed())
                return false;
            if (getVisiblePart() != null)
                return true;
        }
    }

    /** The part hasNext moved to. */
    final LayoutEntity next()
    {
        return getVisiblePart();
    }
}
