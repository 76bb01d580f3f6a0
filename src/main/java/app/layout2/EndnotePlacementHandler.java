package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Lays out endnote content for a column. Where the content attaches depends on the paragraph's
 * frameY, which must be 0 or 3; any other value throws.
 */
final class EndnotePlacementHandler extends LayoutRunner
{

    /**
     * Empty boxes never count. Otherwise the run's node type must be 32.
     */
    private static boolean isEndnoteFrame(BlockNode2 il) {
        if (il.isEmpty()) {
            return false;
        }
        return il.getLastChild().getNodeType() == 32 ;
    }

    private static boolean isEndnoteEnd(BlockNode2 il) {
        boolean result;
        if (!isEndnoteFrame(il)) {
            result = false;
        }
        else {
            result = CharClassifier2.isNumberClass(((LayoutRun)il.getLastChild()).findTrailingRun().getTagCode());
        }
        return result;
    }

    /**
     * Same test as isEndnoteEnd, but the trailing run must be in the mark class.
     */
    private static boolean isEndnoteStart(BlockNode2 il) {
        boolean result;
        if (!isEndnoteFrame(il)) {
            result = false;
        }
        else {
            result = CharClassifier2.isMarkClass(((LayoutRun)il.getLastChild()).findTrailingRun().getTagCode());
        }
        return result;
    }

    /**
     * With exactly one tab stop the column head is used directly. Otherwise the first endnote
     * start from the head onward is used. Throws when the scan finds none.
     */
    private BlockNode2 findEndnoteLocation(TextColumnLayout column) {
        BlockNode2 il = headSectionOf(column);
        ParagraphProperties4 pr = (ParagraphProperties4)column.getParagraphProperties();
        if (pr.getTabStops().length == 1) {
            return il;
        }
        while (il != null) {
            if (isEndnoteStart(il)) {
                return il;
            }
            il = (BlockNode2)il.getNextNode();
        }
        throw new IllegalStateException("Unexpected endnote location.");
    }

    /**
     * The first column of a section: the first line group of its first page part (the head
     * TextColumnLayout.getTailSection mirrors); null for a section not laid out yet.
     */
    private static BlockNode2 headSectionOf(TextColumnLayout column) {
        LayoutEntity first = column.getFirstChild();
        return first == null ? null : (BlockNode2) ((BlockBox) first).getFirstChild();
    }

    /**
     * Decides whether the endnote run stops at this box. When it returns true, shouldSkip
     * finalizes the box.
     */
    private boolean needsEndnoteBreak() {
        BlockNode2 il = (BlockNode2)root.getParent();
        ParagraphProperties4 pr = (ParagraphProperties4)((TextColumnLayout)il.getContainer()).getParagraphProperties();
        if (pr.getFrameY() == 3 && !il.isEmpty() && !isEndnoteEnd(il)) {
            return true;
        }
        if (pr.getFrameY() == 0) {
            if (((ParagraphProperties4)((TextColumnLayout)il.getContainer()).getParagraphProperties()).isSnapToGrid() && ((TextColumnLayout)il.getContainer()).getNextSibling() != null) {
                return true;
            }
            if (!il.isEmpty() && !isEndnoteStart(il)) {
                return true;
            }
        }
        // An empty box with an empty trailing border always breaks, whatever frameY is.
        if (il.isEmpty() && il.getTrailingBorder() != null && il.getTrailingBorder().isEmpty()) {
            return true;
        }
        return il.isEmpty() && (BlockNode2)il.findNextBlock() != null && !((BlockNode2)il.findNextBlock()).isEmpty();
    }

    /**
     * Moves the trailing border's lines to the chosen location; they stay put when that location
     * is this box itself.
     */
    private void placeEndnote() {
        BlockNode2 il = (BlockNode2)root.getParent();
        TextColumnLayout b = (TextColumnLayout)il.getContainer();
        ParagraphProperties4 pr = (ParagraphProperties4)b.getParagraphProperties();
        BlockNode2 il1;
        switch (pr.getFrameY()) {
            default: {
                throw new IllegalStateException("Unexpected endnote location.");
            }
            case 0: {
                // Uses the sibling column only when snapToGrid is set and a sibling exists.
                if (!pr.isSnapToGrid() || (TextColumnLayout)b.getNextSibling() == null) {
                    il1 = this.findEndnoteLocation(b);
                    break;
                }
                il1 = this.findEndnoteLocation((TextColumnLayout)b.getNextSibling());
                break;
            }
            // This is the last case, so having no break does not fall into another case.
            case 3: {
                il1 = this.findEndnoteLocation((TextColumnLayout)il.getContainer().getStory().getFirst());
            }
        }
        DualNodeBlock px;
        if (il1 == il) {
            px = null;
        }
        else {
            px = ((AbstractSiblingLookup) il.getContainer().getDocumentLayout().getPart(3, true)).findPath(il1, true);
        }
        if (px != null) il.getTrailingBorder().attachTo(px);
    }

    /**
     * Reattaches the footnote lines owned by the sibling column to a path ending at its tail
     * section. The walk runs from the last collected box backward. Returns true only when this box
     * has no trailing border.
     */
    private boolean linkEndnoteReferences() {
        if (root.isEmpty()) {
            return false;
        }
        BlockNode2 il = (BlockNode2)root.getParent();
        TextColumnLayout b = (TextColumnLayout)il.getContainer();
        if (((ParagraphProperties4)b.getParagraphProperties()).getFrameY() != 0) {
            return false;
        }
        if ((TextColumnLayout)b.getNextSibling() == null) {
            return false;
        }
        ArrayList list = this.collectBoxes();
        int i = list.size() - 1;
        while (i >= 0) {
            if ((TextColumnLayout)((BlockNode2)((FootnoteNode)list.get(i)).getAncestorWithFlag(2)).getContainer() == (TextColumnLayout)b.getNextSibling()) {
                BalancedTreeBase q = (BalancedTreeBase)((FootnoteNode)list.get(i)).getStyleSheet();
                DualNodeBlock px = ((AbstractSiblingLookup)q.getRootContainer()).findPath(((TextColumnLayout)b.getNextSibling()).getTailSection(), true);
                ((LayoutRun)q.getHeaderStory()).reparent(px, true);
            }
            --i;
        }
        return il.getTrailingBorder() == null;
    }

    @Override
    protected final boolean fitLine(Cursor2 cursor) {
        BlockNode2 il = (BlockNode2)root.getParent();
        // The height is read fresh below, so cached extents are dropped first.
        il.resetExtentCache();
        int r = (il.getLeadingBorder() == null) ? 0 : il.getLeadingBorder().getHeight();
        // With maxSize 1000, height 700, border 50 and extent 200, 50 remains and the line still
        // fits. An extent of 300 gives -50, which is clamped to 0 and finalizes below.
        cursor.setValue(Math.max(0,super.maxSize - il.getLayoutHeight() - r - root.getSecondaryExtent()));
        if (cursor.getValue() != 0) {
            return false;
        }
        if (!root.isEmpty()) {
            this.placeEndnote();
        }
        else {
            root.removeFromTree();
        }
        return true;
    }

    @Override
    protected final void beginPass() {
        // Content is gathered only on a pass that starts with an empty root.
        if (!root.isEmpty()) {
            return;
        }
        BlockNode2 il = (BlockNode2)root.getParent();
        ParagraphProperties4 pr = (ParagraphProperties4)((TextColumnLayout)il.getContainer()).getParagraphProperties();
        switch (pr.getFrameY()) {
            default: {
                throw new IllegalStateException("Unexpected endnote location.");
            }
            case 0: {
                if (pr.isSnapToGrid() && (TextColumnLayout)((TextColumnLayout)il.getContainer()).getNextSibling() != null) {

                    return;
                }
                LayoutRun ox = null;
                LayoutRun lk = null;
                while (il != null) {
                    if (il.getTrailingBorder() != null && !il.getTrailingBorder().isEmpty()) {
                        if (ox == null) {
                            ox = (LayoutRun)il.getTrailingBorder().getFirstChild();
                        }
                        lk = (LayoutRun)il.getTrailingBorder().getLastChild();
                    }
                    il = (BlockNode2)il.findNextBlock();
                }
                if (lk == null) {
                    break;
                }
                // Each distinct content is attached once, even when several lines share it.
                ArrayList result = new ArrayList();
                while (ox != lk.getNextLine()) {
                    if (!result.contains((BalancedTreeBase)ox.getTree())) {
                        Lists.addAndGetIndex(result, (BalancedTreeBase)ox.getTree());
                    }
                    ox = ox.getNextLine();
                }
                for (BalancedTreeBase lx : (ArrayList<BalancedTreeBase>)result) {
                    lx.clearChildren2();
                    ((LayoutRun)lx.getHeaderStory()).reparent(root, false);
                }
                break;
            }
            case 3: {
                CellIterable node = ((AbstractSiblingLookup) il.getContainer().getDocumentLayout().getPart(3, true)).getFirst();
                while (true) {
                    BalancedTreeBase lx = (BalancedTreeBase)node;
                    if (lx == null) {
                        return;
                    }
                    lx.clearChildren2();
                    ((LayoutRun)lx.getHeaderStory()).reparent(root, false);
                    node = (AbstractStory)lx.getNextSibling();
                }
            }
        }
    }

    /**
     * Linking sibling references runs first and may end the pass before the break test.
     */
    @Override
    protected final boolean shouldSkip() {
        if (this.linkEndnoteReferences()) {
            return true;
        }
        if (!this.needsEndnoteBreak()) {
            return false;
        }
        if (!root.isEmpty()) {
            this.placeEndnote();
        }
        else {
            root.removeFromTree();
        }
        return true;
    }

    @Override
    protected final boolean handleOverflow() {
        // Relayout happens only for node type 512 on the last wrapper of a page, and only when the
        // extent changed since lastValue, so an identical pass is not repeated.
        if (!(root.getNodeType() == 512) || !root.isLastOnPage()
 || lastValue == super.root.getSecondaryExtent()) {
            return false;
        }
        return layoutOnce();
    }
}
