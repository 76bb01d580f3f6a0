package app.layout2;

import java.util.ArrayList;

/**
 * Fits one column box and the footnotes anchored in it into the box height. process lays out the
 * box content, then the footnote area (the box's leading border, a CellChainLinker) in the room
 * left under it, and lets LineBreaker3 move the break when content and footnotes do not fit
 * together. It is the footnote twin of EndnotePlacementHandler, which fills the trailing border.
 */
final class PageBreakResolver extends LayoutRunner
{
    private final ElementWalker walker = new ElementWalker();

    /**
     * True when a box was moved or restarted, so the caller must start its pass over; false when
     * the box stands as laid out (also when it was detached on the way).
     */
    final boolean process(BlockNode2 block, int height)
    {
        if (this.walker.start(block, height, true, false))
            return true;
        if (!block.isAttached())
            return false;
        CellChainLinker footnotes = block.getLeadingBorder();
        if (footnotes != null)
            this.adjust(footnotes, height, true, false);
        return LineBreaker3.place(this.walker, this, height);
    }

    /**
     * True when the footnote area holds nothing: no footnote lines wait to be placed.
     */
    final boolean isDrained()
    {
        return this.root == null || this.root.isEmpty();
    }

    /**
     * Lays the footnote area out again with size as the room for its lines; LineBreaker3 shrinks it
     * one unit at a time this way. An area left empty is removed from its box.
     */
    final void adjust(CellChainLinker footnotes, int size, boolean allowBreak, boolean force)
    {
        this.start(footnotes, size, allowBreak, force);
    }

    /**
     * The room for footnote lines is what the box content and the separator leave of maxSize;
     * none left ends the pass (an empty area is removed).
     */
    @Override
    protected final boolean fitLine(Cursor2 cursor)
    {
        BlockNode2 block = (BlockNode2) this.root.getParent();
        // The content height is read fresh below, so cached extents are dropped first.
        block.resetExtentCache();
        cursor.setValue(Math.max(0, this.maxSize - block.getLayoutHeight() - this.root.getSecondaryExtent()));
        if (cursor.getValue() != 0)
            return false;
        if (this.root.isEmpty())
            this.root.removeFromTree();
        return true;
    }

    /**
     * An empty area gathers the footnote stories of the anchors in its box, in anchor order.
     */
    @Override
    protected final void beginPass()
    {
        if (!this.root.isEmpty())
            return;
        ArrayList<FootnoteNode> anchors = ((BlockNode2) this.root.getParent()).collectAnchors();
        ArrayList<BalancedTreeBase> stories = new ArrayList<>();
        for (FootnoteNode anchor : anchors)
        {
            BalancedTreeBase story = (BalancedTreeBase) anchor.getStyleSheet();
            // Each story is attached once, even when several anchors share it.
            if (!stories.contains(story))
                stories.add(story);
        }
        for (BalancedTreeBase story : stories)
        {
            story.clearChildren2();
            ((LayoutRun) story.getHeaderStory()).reparent(this.root, false);
        }
    }

    /**
     * A box with no footnote anchors and an empty area has nothing to lay out; the empty area is
     * dropped.
     */
    @Override
    protected final boolean shouldSkip()
    {
        if (!this.root.isEmpty() || !((BlockNode2) this.root.getParent()).collectAnchors().isEmpty())
            return false;
        this.root.removeFromTree();
        return true;
    }
}
