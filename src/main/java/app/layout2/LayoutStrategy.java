package app.layout2;

/**
 * Chooses how a paragraph is laid out. getVisiblePart hides the part while it is unavailable or
 * suppressed.
 */
abstract class LayoutStrategy
{
    protected CompositeLayoutEntity node;
    protected LayoutNode layoutPart;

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

    final LayoutNode getVisiblePart()
    {
        if (!isAvailable() || isSuppressed())
            return null;
        return layoutPart;
    }
}
