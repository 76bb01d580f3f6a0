/*
 * Lays out an endnote area attached to a block. Before a pass it pulls endnote stories into the
 * root area. While fitting, it measures the space left and either keeps filling or settles the
 * notes. The frameY of the column's paragraph properties picks the mode. Mode 0 works within this
 * column or, with snap-to-grid and a following column, within the next one. Mode 3 gathers every
 * story of layout part 3 and places them relative to the story's first column. beginPass,
 * shouldSkip, fitLine and handleOverflow are the runner hooks, and every settle either calls
 * placeEndnote or takes root out of the tree.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class EndnotePlacementHandler extends LayoutRunner
{

    /**
     * A block counts as an endnote frame only when its last child has node type 32; an empty block
     * never does, so getLastChild is not read on it.
     */
    private static boolean isEndnoteFrame(BlockNode2 block) {
        if (block.isEmpty()) {
            return false;
        }
        return block.getLastChild().getNodeType() == 32 ;
    }

    /**
     * Differs from isEndnoteStart only in the class tested on the trailing run's tag code: number
     * class here, mark class there. Both cast the last child to LayoutRun after the type-32 check
     * passes.
     */
    private static boolean isEndnoteEnd(BlockNode2 block) {
        boolean result;
        if (!isEndnoteFrame(block)) {
            result = false;
        }
        else {
            result = CharClassifier2.isNumberClass(((LayoutRun)block.getLastChild()).findTrailingRun().getTagCode());
        }
        return result;
    }

    private static boolean isEndnoteStart(BlockNode2 block) {
        boolean result;
        if (!isEndnoteFrame(block)) {
            result = false;
        }
        else {
            result = CharClassifier2.isMarkClass(((LayoutRun)block.getLastChild()).findTrailingRun().getTagCode());
        }
        return result;
    }

    /**
     * Starts at the column's head section, and a tab-stop array of exactly one entry returns that
     * head directly, even when it is null. Otherwise it walks forward through getNextNode until a
     * block passes isEndnoteStart. It throws when the chain runs out, which happens at once for a
     * column with no laid-out head.
     */
    private BlockNode2 findEndnoteLocation(TextColumnLayout column) {
        BlockNode2 block = headSectionOf(column);
        ParagraphProperties4 props = (ParagraphProperties4)column.getParagraphProperties();
        if (props.getTabStops().length == 1) {
            return block;
        }
        while (block != null) {
            if (isEndnoteStart(block)) {
                return block;
            }
            block = (BlockNode2)block.getNextNode();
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
     * Decides whether the pass must stop and settle now. With frameY 3, a non-empty block whose
     * last frame is not an endnote end breaks. With frameY 0, a following column under
     * snap-to-grid breaks, as does a non-empty block that is not an endnote start. In any mode, an
     * empty block breaks when its trailing border exists but holds nothing, or when the next block
     * exists and has content.
     */
    private boolean needsEndnoteBreak() {
        BlockNode2 block = (BlockNode2)root.getParent();
        ParagraphProperties4 props = (ParagraphProperties4)((TextColumnLayout)block.getContainer()).getParagraphProperties();
        if (props.getFrameY() == 3 && !block.isEmpty() && !isEndnoteEnd(block)) {
            return true;
        }
        if (props.getFrameY() == 0) {
            if (((ParagraphProperties4)((TextColumnLayout)block.getContainer()).getParagraphProperties()).isSnapToGrid() && ((TextColumnLayout)block.getContainer()).getNextSibling() != null) {
                return true;
            }
            if (!block.isEmpty() && !isEndnoteStart(block)) {
                return true;
            }
        }
        if (block.isEmpty() && block.getTrailingBorder() != null && block.getTrailingBorder().isEmpty()) {
            return true;
        }
        return block.isEmpty() && (BlockNode2)block.findNextBlock() != null && !((BlockNode2)block.findNextBlock()).isEmpty();
    }

    /**
     * Moves the trailing border's lines to the chosen location; they stay put when that location
     * is this box itself.
     */
    private void placeEndnote() {
        BlockNode2 block = (BlockNode2)root.getParent();
        TextColumnLayout column = (TextColumnLayout)block.getContainer();
        ParagraphProperties4 props = (ParagraphProperties4)column.getParagraphProperties();
        BlockNode2 location;
        // Any frameY other than 0 or 3 throws before anything is moved.
        switch (props.getFrameY()) {
            default: {
                throw new IllegalStateException("Unexpected endnote location.");
            }
            case 0: {
                // The next column is searched only when snap-to-grid is on and such a column
                // exists; otherwise this block's own column is searched.
                if (!props.isSnapToGrid() || (TextColumnLayout)column.getNextSibling() == null) {
                    location = this.findEndnoteLocation(column);
                    break;
                }
                location = this.findEndnoteLocation((TextColumnLayout)column.getNextSibling());
                break;
            }
            case 3: {
                // Mode 3 always searches from the story's first column, whichever column this
                // block sits in.
                location = this.findEndnoteLocation((TextColumnLayout)block.getContainer().getStory().getFirst());
            }
        }
        DualNodeBlock path;
        // When the location is this block itself no path is sought, and the trailing border stays
        // attached where it is.
        if (location == block) {
            path = null;
        }
        else {
            path = ((AbstractSiblingLookup) block.getContainer().getDocumentLayout().getPart(3, true)).findPath(location, true);
        }
        if (path != null) block.getTrailingBorder().attachTo(path);
    }

    /**
     * Acts only in mode 0, with a following column and a non-empty root. Walking the collected
     * boxes from last to first, each box whose flag-2 ancestor lies in that next column has its
     * tree's header story reparented under the path to the next column's tail section. Returns
     * true only when this block then has no trailing border.
     */
    private boolean linkEndnoteReferences() {
        if (root.isEmpty()) {
            return false;
        }
        BlockNode2 block = (BlockNode2)root.getParent();
        TextColumnLayout column = (TextColumnLayout)block.getContainer();
        if (((ParagraphProperties4)column.getParagraphProperties()).getFrameY() != 0) {
            return false;
        }
        if ((TextColumnLayout)column.getNextSibling() == null) {
            return false;
        }
        ArrayList boxes = this.collectBoxes();
        int i = boxes.size() - 1;
        while (i >= 0) {
            if ((TextColumnLayout)((BlockNode2)((FootnoteNode)boxes.get(i)).getAncestorWithFlag(2)).getContainer() == (TextColumnLayout)column.getNextSibling()) {
                BalancedTreeBase tree = (BalancedTreeBase)((FootnoteNode)boxes.get(i)).getStyleSheet();
                DualNodeBlock path = ((AbstractSiblingLookup)tree.getRootContainer()).findPath(((TextColumnLayout)column.getNextSibling()).getTailSection(), true);
                ((LayoutRun)tree.getHeaderStory()).reparent(path, true);
            }
            --i;
        }
        return block.getTrailingBorder() == null;
    }

    @Override
    protected final boolean fitLine(Cursor2 cursor) {
        BlockNode2 block = (BlockNode2)root.getParent();
        // The extent cache is reset first, so the height read below is measured afresh for this
        // fit.
        block.resetExtentCache();
        int borderHeight = (block.getLeadingBorder() == null) ? 0 : block.getLeadingBorder().getHeight();
        // Space left is max(0, maxSize − block height − leading border height − root extent). For
        // example, 1000 − 700 − 50 − 200 = 50 keeps fitting and returns false, while 1000 − 800 −
        // 50 − 200 = −50 clamps to 0 and settles the notes.
        cursor.setValue(Math.max(0,super.maxSize - block.getLayoutHeight() - borderHeight - root.getSecondaryExtent()));
        if (cursor.getValue() != 0) {
            return false;
        }
        // With content the notes are placed; an empty root is taken out of the tree instead.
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
        // Runs only while the root area is still empty, so an area that already holds notes is not
        // refilled.
        if (!root.isEmpty()) {
            return;
        }
        BlockNode2 block = (BlockNode2)root.getParent();
        ParagraphProperties4 props = (ParagraphProperties4)((TextColumnLayout)block.getContainer()).getParagraphProperties();
        switch (props.getFrameY()) {
            default: {
                throw new IllegalStateException("Unexpected endnote location.");
            }
            case 0: {
                // When the notes belong to the next column, nothing is pulled in here.
                if (props.isSnapToGrid() && (TextColumnLayout)((TextColumnLayout)block.getContainer()).getNextSibling() != null) {

                    return;
                }
                LayoutRun line = null;
                LayoutRun lastLine = null;
                // Finds the first line of the first non-empty trailing border and the last line of
                // the last one, across this block and every block after it.
                while (block != null) {
                    if (block.getTrailingBorder() != null && !block.getTrailingBorder().isEmpty()) {
                        if (line == null) {
                            line = (LayoutRun)block.getTrailingBorder().getFirstChild();
                        }
                        lastLine = (LayoutRun)block.getTrailingBorder().getLastChild();
                    }
                    block = (BlockNode2)block.findNextBlock();
                }
                // No trailing border with lines means there is nothing to gather.
                if (lastLine == null) {
                    break;
                }
                ArrayList result = new ArrayList();
                // Walks the line chain from first to last inclusive and keeps each owning tree
                // once, in first-seen order; for example, lines of trees A, A, B, A yield [A, B].
                while (line != lastLine.getNextLine()) {
                    if (!result.contains((BalancedTreeBase)line.getTree())) {
                        Lists.addAndGetIndex(result, (BalancedTreeBase)line.getTree());
                    }
                    line = line.getNextLine();
                }
                // Each collected tree is cleared and its header story moved into the root area, in
                // collected order.
                for (BalancedTreeBase content : (ArrayList<BalancedTreeBase>)result) {
                    content.clearChildren2();
                    ((LayoutRun)content.getHeaderStory()).reparent(root, false);
                }
                break;
            }
            case 3: {
                // Mode 3 moves every story of layout part 3, from the first sibling on, into the
                // root area.
                CellIterable node = ((AbstractSiblingLookup) block.getContainer().getDocumentLayout().getPart(3, true)).getFirst();
                while (true) {
                    BalancedTreeBase content = (BalancedTreeBase)node;
                    if (content == null) {
                        return;
                    }
                    content.clearChildren2();
                    ((LayoutRun)content.getHeaderStory()).reparent(root, false);
                    node = (AbstractStory)content.getNextSibling();
                }
            }
        }
    }

    @Override
    protected final boolean shouldSkip() {
        // Linking runs first, and if it leaves no trailing border the pass is skipped with nothing
        // placed or removed.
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
        // Another layout pass is run only for a root of node type 512 that is last on its page and
        // whose secondary extent differs from lastValue; otherwise false is returned.
        if (!(root.getNodeType() == 512) || !root.isLastOnPage()
 || lastValue == super.root.getSecondaryExtent()) {
            return false;
        }
        return layoutOnce();
    }
}
