/*
 * Places spans into a tree of container boxes as onNode receives them, tracking the current root
 * box and the span handled last. A non-root span with no table context is linked after currentNode
 * by processChain, which splits boxes or makes new ones until the span can go at the end of a box.
 * For spans that are neither fixed-layout nor of the space class, it then copies the element's
 * settings into the node, box and block one, two and three levels above that box. Column ranges
 * for each table are computed once into the ranges map. Root-marked elements can have their text
 * style merged into the current root, with a page range held back until the root changes.
 */
package app.layout2;

import app.core.ArrayAccessor;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class NodeLayout {
    /**
     * The last non-root element of the other or number class seen while the root's style data was
     * enabled and not hidden. Later root-marked elements of those classes copy their format into
     * it, and it is never cleared.
     */
    private BreakElement2 currentSource;
    /** Keyed by the table (DocumentContext3), its rows (LayoutNode) and its cells (PropertyElement). */
    private HashMap<Object, Range> ranges;
    /**
     * Set by finishNode from whether the element's link target is active, and passed negated to
     * ColumnWidths. Each table's ranges are computed only once, so the value in force at a table's
     * first lookup decides that table's widths.
     */
    private boolean adjusted;
    /**
     * First and latest page count recorded by emitNode for elements with a non-zero offset, where
     * -1 means nothing is pending. setRoot writes them out, and both setRoot and a full merge in
     * emitNode reset them.
     */
    private int endIndex = -1;
    private int startIndex = -1;
    /**
     * The box that receives new spans, and the span most recently made current by onNode;
     * processChain links each new span after currentNode.
     */
    private ContainerBox currentRoot;
    private Span currentNode;

    NodeLayout(ContainerBox root, Span first) {
        currentRoot = root;
        currentNode = first;
        initCache();
    }

    /**
     * Fills the cache for one table on first use and returns at once afterwards, so later changes
     * to the table do not reach its cached ranges. Each row stores two values (getRemaining, then
     * getFirstColumn), each cell stores one (nextSpan), and the table stores its full column
     * widths.
     */
    private void cacheRanges(DocumentContext3 ctx) {
        if (ranges.containsKey(ctx)) {
            return;
        }
        ColumnWidths widths = new ColumnWidths(ctx, !adjusted);
        // One entry per row (the grid columns before it and its first column) and one per cell
        // (the columns it spans), in table order.
        for (LayoutNode row = ctx.getFirstRow(); row != null; row = (LayoutNode) row.getNextSibling()) {
            widths.layoutSpan(row);
            MapUtil.add(ranges, row, new Range(widths.getRemaining(), widths.getFirstColumn()));
            for (PropertyElement cell = row.getFirstCell(); cell != null; cell = (PropertyElement) cell.getNextSibling()) {
                MapUtil.add(ranges, cell, new Range(widths.nextSpan()));
            }
        }
        // Stored after the walk, once every row has gone through layoutSpan.
        MapUtil.add(ranges, ctx, new Range(widths.getColumnWidths()));
    }

    /**
     * Compares the ancestor chain of this box with that of the box holding the span before its
     * last item (getPrevLink). markDirty is called only on this box's ancestors, at levels where
     * the two chains differ. Each comparison is skipped when the last item's tag falls in the
     * class named in its test. Nothing happens when the last item has no previous link.
     */
    private static void reconcileChildren(ContainerBox container) {
        Span previous = (Span) container.getLastItem().getPrevLink();
        if (previous == null) {
            return;
        }
        ArrayList<CellIterable> ancestors = collectAncestors(container);
        ArrayList<CellIterable> previousAncestors = collectAncestors(previous.getTableContext());
        ancestors.get(0);
        previousAncestors.get(0);
        if (ancestors.get(0) != previousAncestors.get(0) && !CharClassifier2.isMarkClass(container.getLastItem().getTagCode())) {
            CellIterable first = ancestors.get(0);
            previousAncestors.get(0);
            first.markDirty();
        }
        if (2 != ancestors.size()) {
            ancestors.size();
        }
        if (2 != previousAncestors.size()) {
            previousAncestors.size();
        }
        if (ancestors.size() > previousAncestors.size()) {
            previousAncestors.size();
            ancestors.size();
        }
        int size;
        // Chains of at most five entries go straight to index 1. Longer chains are walked from
        // index 1 while i stays below both ancestors.size() - 4 and previousAncestors.size() - 1.
        // For example, sizes 8 and 8 compare indices 1 to 3 and leave size at 4.
        if (5 >= ancestors.size()) {
            size = 1;
        } else {
            int i = 1;
            while (i < ancestors.size() - 4 && i < previousAncestors.size() - 1) {
                if (ancestors.get(i) != previousAncestors.get(i)) {
                    ancestors.get(i).markDirty();
                }
                i++;
            }
            if (i >= previousAncestors.size() - 1) {
                ancestors.size();
                previousAncestors.size();
                container.getLastItem().getTagCode();
            }
            size = i;
        }
        // When this chain has more than two entries and size is below the previous chain's last
        // index, three consecutive levels are compared, each gated by its own tag class, and size
        // moves past them. Continuing the example, indices 4, 5 and 6 are checked and size becomes
        // 7.
        if (2 < ancestors.size() && size < previousAncestors.size() - 1) {
            ancestors.size();
            if (ancestors.get(size) != previousAncestors.get(size) && !CharClassifier2.isLetterClass(container.getLastItem().getTagCode())) {
                ancestors.get(size).markDirty();
            }
            int second = size + 1;
            if (!(ancestors.get(second) == previousAncestors.get(second) || CharClassifier2.isDigitClass(container.getLastItem().getTagCode()))) {
                ancestors.get(second).markDirty();
            }
            int third = second + 1;
            if (ancestors.get(third) != previousAncestors.get(third) && !CharClassifier2.isPunctuationClass(container.getLastItem().getTagCode())) {
                ancestors.get(third).markDirty();
            }
            size = third + 1;
        }
        // One last level, at index size, is compared whichever path was taken above.
        if (ancestors.get(size) != previousAncestors.get(size) && !CharClassifier2.isSymbolClass(container.getLastItem().getTagCode())) {
            CellIterable last = ancestors.get(size);
            previousAncestors.get(size);
            ancestors.size();
            previousAncestors.size();
            ancestors.get(size);
            previousAncestors.get(size);
            last.markDirty();
        }
    }

    /**
     * Before switching roots, flushes a pending page range. startIndex goes into the outgoing
     * root's style as its row index, and endIndex into the incoming root's style as its column
     * index. Each is written to a copy of the style, which is canonicalized before being applied.
     * Both are reset to -1 afterwards, so a range is written at most once.
     */
    private void setRoot(ContainerBox root) {
        if (this.startIndex != -1) {
            TextStyle2 t = TextStyle2.copyOf((TextStyle2) this.currentRoot.getStyle());
            t.setRowIndex(this.startIndex);
            this.currentRoot.applyStyle(TextStyle2.canonicalize(t));
        }
        if (this.endIndex != -1) {
            TextStyle2 t2 = TextStyle2.copyOf((TextStyle2) root.getStyle());
            t2.setColumnIndex(this.endIndex);
            root.applyStyle(TextStyle2.canonicalize(t2));
        }
        this.currentRoot = root;
        this.endIndex = -1;
        this.startIndex = -1;
    }

    /**
     * Returns the chain running from just below the topmost ancestor down to the given cell,
     * dropping the topmost one (the one with no parent). For C with parent B and grandparent A,
     * the walk gives [C, B, A], which becomes [B, C]. The cell must be non-null, since remove is
     * called on the list it builds.
     */
    private static ArrayList<CellIterable> collectAncestors(CellIterable cell) {
        ArrayList<CellIterable> list = new ArrayList<>();
        CellIterable current = cell;
        while (current != null) {
            Lists.addAndGetIndex(list, current);
            current = current.getParent();
        }
        list.remove(list.size() - 1);
        Collections.reverse(list);
        return list;
    }

    /**
     * Merges a visible element's text style into the current root, unless the root's own style is
     * outlined. An element with a non-zero offset only extends the pending page range. The
     * exception is an offset of 1 under plain style data, which is merged but keeps the root's
     * hatched, dashed and outlined settings.
     */
    private void emitNode(BreakElement2 element) {
        if (!element.isHidden()) {
            if (!((TextStyle2) this.currentRoot.getStyle()).isOutlined()) {
                TextStyle2 t = element.getTextStyle();
                boolean skip = this.currentRoot.getStyleData().isPlain();
                boolean lines = false;
                if (skip && t.getOffset() == 1) {
                    lines = true;
                }
                if (t.getOffset() != 0 && !lines) {
                    // Only remember the page range; the style is applied when the root changes.
                    if (this.startIndex == -1) {
                        this.startIndex = t.getPageCount();
                    }
                    this.endIndex = t.getPageCount();
                    return;
                }
                // The merge works on a copy of the root's style. The element's page count is set
                // as the explicit count, and the pending page range is dropped.
                TextStyle2 t2 = TextStyle2.copyOf((TextStyle2) this.currentRoot.getStyle());
                t2.setStartX(t.getStartX());
                t2.setRotated(t.isRotated());
                t2.setStartY(t.getStartY());
                t2.setEndY(t.getEndY());
                t2.setLevel(t.getLevel());
                t2.setMirrored(t.isMirrored());
                t2.setEndX(t.getEndX());
                t2.setClipped(t.isClipped());
                t2.setAlignmentMode(t.getAlignmentMode());
                t2.setFrame(t.getFrame());
                if (!lines) {
                    t2.setHatched(t.isHatched());
                    t2.setDashed(t.isDashed());
                    t2.setOutlined(t.isOutlined());
                }
                t2.setSloped(t.isSloped());
                t2.setExplicitCount(t.getPageCount());
                t2.setTabWidth(t.getTabWidth());
                t2.setBorder(t.getBorder());
                t2.setShading(t.getShading());
                this.endIndex = -1;
                this.startIndex = -1;
                this.currentRoot.applyStyle(TextStyle2.canonicalize(t2));
            }
        }
    }

    /**
     * Emits a root-marked element only if its link target is not hidden, revisions are not
     * tracked, it is not fixed layout and it needs no border repaint. Under non-plain root style
     * data it also needs an ancestor that is neither marked as root nor hidden. The upward search
     * stops before any ancestor of the private-use class.
     */
    private void maybeEmitNode(BreakElement2 element) {
        element.getTagCode();
        // An element whose link slot holds no layout settings (getLinkTarget null) counts as not
        // hidden.
        boolean empty = element.getLinkTarget() != null && element.getLinkTarget().isHidden();
        boolean tracking = element.getLayoutDocument().isTrackingRevisions();
        boolean fixed = tracking || element.isFixedLayout();
        if (!empty && !fixed && !element.needsBorderRepaint()) {
            if (!this.currentRoot.getStyleData().isPlain()) {
                boolean emit = false;
                Span ancestor = (Span) element.parent();
                while (ancestor != null && !CharClassifier2.isPrivateUseClass(ancestor.getTagCode()) && !emit) {
                    if (!(ancestor.isMarkedAsRoot() || ancestor.isHidden())) {
                        emit = true;
                    }
                    ancestor = (Span) ancestor.parent();
                }
                if (!emit) {
                    return;
                }
            }
            emitNode(element);
        }
    }

    /**
     * Used for symbol-class spans under revision tracking. Unlike maybeEmitNode, it ignores
     * tracking, border repaint and ancestors, and a fixed-layout element is emitted even when its
     * link target is hidden.
     */
    private void emitForced(BreakElement2 element) {
        CharClassifier2.isSymbolClass(element.getTagCode());
        element.getLayoutDocument().isTrackingRevisions();
        // An element whose link slot holds no layout settings (getLinkTarget null) counts as not
        // hidden.
        boolean empty = element.getLinkTarget() != null && element.getLinkTarget().isHidden();
        if (!empty || element.isFixedLayout()) {
            emitNode(element);
        }
    }

    /**
     * Fills the cache for the node's table (getBlockOrSelf) before the lookup; a node with no
     * entry in it gives null.
     */
    private Range rangeOf(Node2 node) {
        cacheRanges(NodeUtils2.getBlockOrSelf(node));
        return MapUtils.mapGetOrNull(this.ranges, node);
    }

    /**
     * Splits endParent at span when span's previous link lies in the same box. A copy of the box
     * is inserted after it, and the runs and items reached from the previous link along
     * getNextNode move to the copy. span stays as endParent's last item. When span does not own
     * its layout run, the run is detached from it first.
     */
    private static void relinkAfter(ContainerBox endParent, Span span) {
        endParent.getParent();
        span.getTableContext();
        span.getLayoutRun();
        if ((Span) span.getPrevLink() != null && endParent == ((Span) span.getPrevLink()).getTableContext()) {
            if ((Span) ((LayoutRun) span.getLayoutRun()).getOwnerSpan() != span) {
                span.getLayoutRun();
                LayoutRun.detachRun(span);
            }
            ContainerBox newParent = (ContainerBox) endParent.copyBox();
            endParent.getParent().insertBetween(endParent, null, newParent);
            ((Span) span.getPrevLink()).getLayoutRun();
            endParent.setLastChild((LayoutRun) span.getLayoutRun());
            // Both lists must start inside endParent, because the copy's first and last child and
            // item are taken from them; each collected entity then gets the copy as its session.
            ArrayList<LayoutEntity> runs = collectInBox(((Span) span.getPrevLink()).getLayoutRun(), endParent);
            for (LayoutEntity item : runs) {
                item.setSession(newParent);
            }
            newParent.setFirstChild((LayoutRun) runs.get(0));
            newParent.setLastChild((LayoutRun) runs.get(runs.size() - 1));
            ((LayoutRun) span.getLayoutRun()).setOwnerRun(null);
            ((LayoutRun) ((Span) span.getPrevLink()).getLayoutRun()).setChainStart(null);
            endParent.setLastItem(span);
            // span is now endParent's last item, and the items from its previous link onward move
            // to the copy.
            ArrayList<LayoutEntity> items = collectInBox((Span) span.getPrevLink(), endParent);
            for (LayoutEntity item : items) {
                item.setSession(newParent);
            }
            newParent.setFirstItem((Span) items.get(0));
            newParent.setLastItem((Span) items.get(items.size() - 1));
        }
    }

    /**
     * The entities from the given one along getNextNode while they still belong to the box (the
     * part cut off when the box is split).
     */
    private static ArrayList<LayoutEntity> collectInBox(LayoutEntity from, ContainerBox box) {
        ArrayList<LayoutEntity> list = new ArrayList<>();
        // Stops at null or at the first entity with another session, so nothing past a gap is
        // taken; a start outside the box gives an empty list.
        for (LayoutEntity e = from; e != null && e.getSession() == box; e = e.getNextNode()) {
            list.add(e);
        }
        return list;
    }

    // Adds depthDiff levels of block, box and node below the cell's parent and returns the innermost node.
    private static LayoutNode5 createChain(CellIterable cell, int depthDiff, boolean before) {
        // With before, the first block is anchored on the cell's previous sibling instead of on
        // the cell. Each later level goes in as the only child of the node made just before it.
        // For depthDiff 2 this builds block, box, node, block, box, node and returns the second
        // node; zero or less returns null.
        CellIterable anchor = before ? cell.getPrevious() : cell;
        NodeChain parent = (NodeChain) cell.getParent();
        LayoutNode5 last = null;
        while (depthDiff > 0) {
            NodeChain block = new TextBlockNode();
            parent.insertBetween(anchor, null, block);
            NodeChain box = new LayoutBox();
            block.insertBetween(null, null, box);
            last = new LayoutNode5();
            box.insertBetween(null, null, last);
            depthDiff--;
            anchor = null;
            parent = last;
        }
        return last;
    }

    /**
     * For elements of the letter class but not the digit class, configures the node directly above
     * the element's box. Properties come from the element, and the advance is the cell's own grid
     * span. The trailing space is that span under a style sheet, or the cell's cached span
     * otherwise. The start offset is the trailing space, but at least 1.
     */
    private void applyLength(BreakElement2 element, boolean fromStyleSheet) {
        if (CharClassifier2.isLetterClass(element.getTagCode()) && !CharClassifier2.isDigitClass(element.getTagCode())) {
            LayoutNode5 lengthNode = (LayoutNode5) element.getTableContext().getParent();
            lengthNode.setProperties(element.getTextProperties());
            // The cell the element's paragraph stands in; its own grid span is the style sheet value.
            PropertyElement cell = element.getFieldRun().getParentCell();
            int position = cell.getProperties().getGridSpan();
            if (!fromStyleSheet) {
                // A cached span of 0 still gives 1. Under a style sheet a grid span of 0 stays 0
                // here, and only the start offset is raised to 1.
                lengthNode.setTrailingSpace(Math.max(rangeOf(cell).getFirst(), 1));
            } else {
                lengthNode.setTrailingSpace(position);
            }
            lengthNode.setAdvance(position);
            // The grid columns the cell covers (LayoutNode5.getStartOffset: its x and width in the row).
            lengthNode.setStartOffset(Math.max(lengthNode.getTrailingSpace(), 1));
        }
    }

    /** The end marks of a cell (21577) and of a row (21586, 21595: NodeSpanBuilder.createBlockSpan). */
    private static boolean isTableMark(Span span) {
        return span.getTagCode() == 21577 || CharClassifier2.isExcludedClass(span.getTagCode());
    }

    /**
     * The walk goes from the end of the text, so a cell's end mark arrives after the cells that
     * follow it (and a row's after the rows that follow it) and starts the box of the cell's last
     * paragraph (container, still empty). When the current cell (row) already holds that later
     * content, the mark's cell opens a new cell before it (a row end: a new row, holding the row's
     * end node, before the current row), and the box moves there; the content before the mark
     * then follows it into the new cell. The first mark of a table finds its chain empty.
     */
    private static void openBefore(ContainerBox container, Span span) {
        if (!isTableMark(span) || container.getFirstItem() != null || !(container.getParent() instanceof LayoutNode5)) {
            return;
        }
        LayoutNode5 cell = (LayoutNode5) container.getParent();
        LayoutBox row = (LayoutBox) cell.getParent();
        NodeChain target;
        if (span.getTagCode() == 21577) {
            // Nothing follows the box in its cell, so a cell mark leaves it where it is.
            if (container.getNext() == null) {
                return;
            }
            target = (NodeChain) cell.copyBox();
            row.insertBetween(null, cell, target);
        } else {
            // A row mark moves the box only when something follows it in its cell, or a later cell
            // follows in the row.
            if (container.getNext() == null && cell.getNext() == null) {
                return;
            }
            NodeChain newRow = (NodeChain) row.copyBox();
            row.getParent().insertBetween(null, row, newRow);
            target = (NodeChain) cell.copyBox();
            newRow.insertBetween(null, null, target);
        }
        // The old cell keeps the later content, while the box moves into the new cell or row.
        cell.removeChild(container);
        target.insertBetween(null, null, container);
    }

    /**
     * After insertion, may pass the box, its parent or its grandparent to attachChild of the level
     * above, depending on the span's tag class, and only when that node has a first child. Spans
     * of tag 21537 are skipped, and the mark class runs only its own step. The punctuation, digit
     * and letter tests are separate ifs, so a tag in several classes runs each matching step. The
     * digit and letter steps skip table marks.
     */
    private static void cleanupOrphans(ContainerBox container, Span span) {
        CharClassifier2.isSpaceClass(span.getTagCode());
        span.getTableContext();
        if (span.getTagCode() == 21537) {
            return;
        }
        if (CharClassifier2.isMarkClass(span.getTagCode())) {
            container.getParent();
            if (container.getFirstChild() != null) {
                container.getParent().attachChild(container);
                return;
            }
        } else {
            if (CharClassifier2.isPunctuationClass(span.getTagCode())) {
                container.getParent();
                if (container.getFirstChild() != null) {
                    container.getParent().attachChild(container);
                }
            }
            if (CharClassifier2.isDigitClass(span.getTagCode())) {
                container.getParent();
                if (container.getParent().getFirstChild() != null && !isTableMark(span)) {
                    container.getParent().getParent().attachChild(container.getParent());
                }
            }
            if (CharClassifier2.isLetterClass(span.getTagCode())) {
                container.getParent();
                if (container.getParent().getParent().getFirstChild() != null && !isTableMark(span)) {
                    container.getParent().getParent().getParent().attachChild(container.getParent().getParent());
                }
            }
        }
    }

    /**
     * Links the span between previous and previous's old next link in the layout chain, makes this
     * box its session, and appends it to the box's layout node for it. A null previous leaves the
     * span with no layout-chain neighbours.
     */
    private static void insertAfter(ContainerBox container, Span previous, Span newlyContinued) {
        newlyContinued.getTableContext();
        newlyContinued.getLayoutRun();
        newlyContinued.setPrevSpan(previous);
        newlyContinued.setNextSpan(previous == null ? null : (Span) previous.getNextLink());
        if ((Span) newlyContinued.getPrevLink() != null) {
            ((Span) newlyContinued.getPrevLink()).setNextSpan(newlyContinued);
        }
        if ((Span) newlyContinued.getNextLink() != null) {
            ((Span) newlyContinued.getNextLink()).setPrevSpan(newlyContinued);
        }
        // The span becomes the first item when the box is empty or it was linked right after the
        // current first item. It becomes the last item when the box is empty or it sits right
        // before the current last item, so in an empty box it becomes both.
        if (container.getFirstItem() == null || (Span) container.getFirstItem().getNextLink() == newlyContinued) {
            container.setFirstItem(newlyContinued);
        }
        if (container.getLastItem() == null || (Span) container.getLastItem().getPrevLink() == newlyContinued) {
            container.setLastItem(newlyContinued);
        }
        newlyContinued.setSession(container);
        // The flow links join the span to its layout-chain neighbours, but only between spans of
        // this container: a neighbour in another box (across a paragraph end) starts a line of its
        // own. The layout chain runs from the end of the text (its previous link is the span after
        // this one), the flow links in text order, as the line builder walks them.
        Span before = newlyContinued.getPrevLink();
        Span after = newlyContinued.getNextLink();
        if (before != null && before.getTableContext() == container) {
            newlyContinued.setNextNode(before);
            before.setPreviousNode(newlyContinued);
        }
        if (after != null && after.getTableContext() == container) {
            newlyContinued.setPreviousNode(after);
            after.setNextNode(newlyContinued);
        }
        container.layoutNode(newlyContinued).appendChild(newlyContinued);
        newlyContinued.getLayoutRun();
        if (!(newlyContinued instanceof Operator)) {
            newlyContinued.resetFloatFlags();
            newlyContinued.requestRefresh();
            container.resetWidthCache();
        }
    }

    private void initCache() {
        this.ranges = new HashMap<>();
    }

    /**
     * Makes a copy of newParent and places it for target depth parentDepth, compared with
     * newParent.getDepth(). At the same depth the copy goes in as a sibling, anchored on newParent
     * or, with before, on its previous sibling. At a greater depth it goes under a fresh chain
     * from createChain. At a smaller depth it goes next to the ancestor reached by skipNodes. For
     * example, depth 2 and parentDepth 3 build one block, box and node and put the copy in that
     * node.
     */
    private static ContainerBox detachAt(ContainerBox newParent, int parentDepth, boolean before) {
        CellIterable anchor = newParent;
        ContainerBox box = (ContainerBox) newParent.copyBox();
        int depth = newParent.getDepth();
        CellIterable parent;
        if (parentDepth == depth) {
            parent = newParent.getParent();
            if (before) {
                anchor = anchor.getPrevious();
            }
        } else {
            if (parentDepth > depth) {
                createChain(newParent, parentDepth - depth, before).insertBetween(null, null, box);
                return box;
            }
            anchor = skipNodes(newParent, depth - parentDepth, before);
            parent = anchor.getParent();
            if (before) {
                anchor = anchor.getPrevious();
            }
        }
        parent.insertBetween(anchor, null, box);
        return box;
    }

    /**
     * One upward step of skipNodes. If the node to keep exists (the cell when it has children, or
     * its previous sibling with before), it goes to attachChild of the holder's node. The holder
     * then moves to that node's parent, and that node is returned.
     */
    private static CellIterable advance(ArrayAccessor<NodeChain> matrix, CellIterable cell, boolean before) {
        if ((cell.getFirstChild() != null && !before) || (cell.getPrevious() != null && before)) {
            matrix.get().attachChild(before ? cell.getPrevious() : cell);
        }
        CellIterable stop = matrix.get();
        matrix.set((NodeChain) stop.getParent());
        return stop;
    }

    // Moves up three levels per depth step, reattaching the visited cells on the way.
    private static CellIterable skipNodes(CellIterable cell, int depth, boolean before) {
        // Each depth step makes three advance calls, so it climbs three levels. A cell with parent
        // P, grandparent Q and great-grandparent R gives R for depth 1.
        NodeChain parent = (NodeChain) cell.getParent();
        for (; depth > 0; depth--) {
            ArrayAccessor<NodeChain> matrix = new ArrayAccessor<>(parent);
            CellIterable first = advance(matrix, cell, before);
            matrix.set(matrix.get());
            CellIterable second = advance(matrix, first, before);
            matrix.set(matrix.get());
            cell = advance(matrix, second, before);
            parent = matrix.get();
        }
        return cell;
    }

    /**
     * For digit-class elements, configures the box two levels above the element's box from its
     * view settings and its row's grid positions. Under a style sheet these are the row's own grid
     * after and before counts; otherwise they come from the row's cached range.
     */
    private void applyOffset(BreakElement2 element, boolean fromStyleSheet) {
        if (CharClassifier2.isDigitClass(element.getTagCode())) {
            LayoutBox offsetBox = (LayoutBox) element.getTableContext().getParent().getParent();
            offsetBox.setProperties(element.getViewSettings());
            // The row (model node) of the element's cell; with a style sheet its own grid after/before count.
            LayoutNode node = element.getFieldRun().getParentCell().getParentLayoutNode();
            if (fromStyleSheet) {
                offsetBox.setEndPos(node.getData().getGridAfter());
                offsetBox.setStartPos(node.getData().getGridBefore());
                return;
            }
            Range range = rangeOf(node);
            // The end position takes the row's first cached value (getRemaining), and the start
            // position takes the second (getFirstColumn).
            offsetBox.setEndPos(range.getStart());
            offsetBox.setStartPos(range.getEnd());
        }
    }

    /**
     * For punctuation-class spans, configures the block three levels above the span's box with the
     * element's properties. Column widths are cleared under a style sheet or when the link target
     * is enabled; otherwise they are taken from the table's cached widths.
     */
    private void applyScales(Span span, BreakElement2 element, DocumentContext3 context, boolean fromStyleSheet) {
        if (CharClassifier2.isPunctuationClass(span.getTagCode())) {
            TextBlockNode block = (TextBlockNode) span.getTableContext().getParent().getParent().getParent();
            block.setProperties(element.getPlayerSettings());
            boolean enabled = element.getLinkTarget() != null && element.getLinkTarget().isEnabled();
            if (fromStyleSheet) {
                block.setColumnWidths(null);
                return;
            }
            if (!enabled) {
                int[] widths = rangeOf(context).getAll();
                int length = widths.length;
                block.setColumnWidths(new int[length]);
                // Cached widths are stored scaled by 50.
                for (int j = 0; j < length; j++) {
                    // For example, cached widths {2, 3} become {100, 150}.
                    block.getColumnWidths()[j] = widths[j] * 50;
                }
            } else {
                block.setColumnWidths(null);
            }
        }
    }

    private static void syncIndex(ContainerBox container, Span span) {
        int i = container.getDepth();
        if (i != span.getAlignment()) {
            span.setAlignment(i);
        }
    }

    /**
     * Places node after previous in container, and with no previous it inserts the node at once. A
     * fixed-layout or space-class node goes in directly. Any other node loops, moving to another
     * box or splitting one, until the box's last item is absent or is previous's next link. It is
     * then inserted, tidied by openBefore and cleanupOrphans, and configured by finishNode.
     */
    private void processChain(ContainerBox container, Span previous, Span node) {
        while (previous != null) {
            boolean fixed = node.isFixedLayout();
            boolean before = false;
            // A fixed-layout node whose alignment differs from previous gets a copy of its
            // document style with drawn set to 0. The fixed-layout test below is made again after
            // this change.
            if (fixed && previous.getAlignment() != node.getAlignment()) {
                RunStyle style = RunStyle.copyOf(node.getDocument());
                style.setDrawn(0);
                node.setDocument(RunStyle.resolveOwner(style));
                node.isFixedLayout();
            }
            if (!node.isFixedLayout() && !CharClassifier2.isSpaceClass(node.getTagCode())) {
                // The box already ends on a span other than the one after previous, so node cannot
                // go at its end yet.
                if (container.getLastItem() != null && container.getLastItem() != (Span) previous.getNextLink()) {
                    Span next = (Span) previous.getNextLink();
                    int depth;
                    if (next != null && next.getTableContext() == container) {
                        // previous's next link is in this box, so the box is split there and the
                        // loop retries. It seeks another depth only when the box's depth still
                        // differs from the node's alignment.
                        relinkAfter(container, next);
                        if (container.getDepth() == node.getAlignment()) {
                            continue;
                        }
                        depth = node.getAlignment();
                    } else {
                        if (next != null) {
                            next.getTableContext();
                        }
                        // No span follows previous, so the new box goes at the node's alignment
                        // depth, placed with before.
                        if (next == null) {
                            depth = node.getAlignment();
                            before = true;
                        } else {
                            if (CharClassifier2.isSpaceClass(next.getTagCode())) {
                                if (next.getAlignment() == node.getAlignment()) {
                                    next.getTableContext();
                                }
                                // A space-class next span at the node's alignment lends its own
                                // box, which is tried as it is on the next pass.
                                if (next.getAlignment() == node.getAlignment()) {
                                    container = next.getTableContext();
                                    continue;
                                }
                            } else {
                                CharClassifier2.isSpaceClass(next.getTagCode());
                            }
                            container = next.getTableContext();
                            depth = node.getAlignment();
                        }
                    }
                    // Each branch that reaches this point swaps container for a new box from
                    // detachAt and loops again.
                    container = detachAt(container, depth, before);
                    continue;
                }
                container.getDepth();
                openBefore(container, node);
                insertAfter(container, previous, node);
                cleanupOrphans(container, node);
                // A node followed by a mark also tidies the box of its next link, unless that span
                // is of the space class.
                if (node.hasFollowingMark() && (Span) node.getNextLink() != null && !CharClassifier2.isSpaceClass(((Span) node.getNextLink()).getTagCode())) {
                    cleanupOrphans(((Span) node.getNextLink()).getTableContext(), (Span) node.getNextLink());
                }
                finishNode(node);
                return;
            }
            // Fixed-layout or space-class nodes skip the restructuring and only take the box's
            // depth as their alignment.
            syncIndex(container, node);
            insertAfter(container, previous, node);
            return;
        }
        insertAfter(container, previous, node);
    }

    /**
     * Applies element settings around a span just placed, leaving space-class spans alone.
     * Symbol-class spans pass their text style to their box. Mark-class spans then pass their box
     * style to the box's story, only when its style data is enabled. Every other class sets the
     * node, box and block above the box.
     */
    private void finishNode(Span span) {
        if (CharClassifier2.isSpaceClass(span.getTagCode())) {
            return;
        }
        BreakElement2 element = (BreakElement2) span;
        if (CharClassifier2.isSymbolClass(span.getTagCode())) {
            span.getTableContext().applyStyle(element.getTextStyle());
        }
        if (!CharClassifier2.isMarkClass(span.getTagCode())) {
            boolean fromStyleSheet = false;
            // adjusted is set before the apply calls, because rangeOf may compute this table's
            // ranges during them. fromStyleSheet stays false when there is no owner cell.
            this.adjusted = element.getLinkTarget() != null && element.getLinkTarget().isActive();
            PropertyElement ownerCell = element.getFieldRun().getParentCell();
            DocumentContext3 context = ownerCell == null ? null : ownerCell.getParentLayoutNode().getParentTable();
            if (context != null) {
                fromStyleSheet = ValueState.isTypeTwo(context.getProperties().getValueState());
            }
            applyLength(element, fromStyleSheet);
            applyOffset(element, fromStyleSheet);
            applyScales(span, element, context, fromStyleSheet);
            return;
        }
        if (span.getTableContext().getStyleData().isEnabled()) {
            span.getTableContext().getStory().applyStyle(element.getBoxStyle());
        }
    }

    private void processFrom(Span span) {
        processChain(this.currentRoot, this.currentNode, span);
    }

    /**
     * Entry point for each span. A non-root span without a table context is first placed after
     * currentNode. Every non-root span then becomes currentNode, and a change of box goes through
     * setRoot. Root-marked spans never become currentNode; those of tag 21537 are emitted through
     * maybeEmitNode only when their alignment matches currentNode's.
     */
    final void onNode(Span span) {
        if (span.isMarkedAsRoot()) {
            span.hasTableContext();
        }
        // Symbol-class spans under revision tracking with currentNode's alignment are emitted
        // whether or not they are root-marked.
        if (CharClassifier2.isSymbolClass(span.getTagCode()) && span.getLayoutDocument().isTrackingRevisions() && this.currentNode != null && this.currentNode.getAlignment() == span.getAlignment()) {
            emitForced((BreakElement2) span);
        }
        // While the root's style data is enabled and not hidden, a non-root element of the other
        // or number class becomes the format source. A root-marked one copies its format into the
        // latest source, if there is one.
        if (this.currentRoot.getStyleData().isEnabled() && !this.currentRoot.getStyleData().isHidden() && (CharClassifier2.isOtherClass(span.getTagCode()) || CharClassifier2.isNumberClass(span.getTagCode()))) {
            BreakElement2 element = (BreakElement2) span;
            if (!element.isMarkedAsRoot()) {
                this.currentSource = element;
            } else if (this.currentSource != null) {
                this.currentSource.copyFormatFrom(element);
            }
        }
        if (!span.isMarkedAsRoot()) {
            if (!span.hasTableContext()) {
                processFrom(span);
            }
            this.currentNode = span;
            if (this.currentRoot != span.getTableContext()) {
                setRoot(span.getTableContext());
                return;
            }
            return;
        }
        if (span.getTagCode() == 21537 && this.currentNode != null && this.currentNode.getAlignment() == span.getAlignment()) {
            maybeEmitNode((BreakElement2) span);
        }
    }

    /**
     * Sets currentRoot to newRoot and reconciles each box along getNextBox, stopping after the box
     * that followed the old root, or after the old root itself when it had none. With A, B and C
     * chained and old root C, passing A reconciles A, B and C. If the chain ends first,
     * currentRoot is left null. No pending page range is written or cleared here.
     */
    final void onRootChange(ContainerBox newRoot) {
        ContainerBox init = this.currentRoot.getNextBox();
        if (init == null) {
            init = this.currentRoot;
        }
        while (true) {
            this.currentRoot = newRoot;
            if (this.currentRoot == null) {
                return;
            }
            reconcileChildren(this.currentRoot);
            if (this.currentRoot == init) {
                break;
            }
            newRoot = this.currentRoot.getNextBox();
        }
    }

    /**
     * Cached values for one key: two for a row (getStart, getEnd), one for a cell (getFirst), or
     * the whole width array for a table (getAll). getFirst and getStart both read the first value.
     * The array constructor keeps the given array itself rather than a copy.
     */
    private static final class Range {
        private int[] values;

        Range(int start) {
            this.values = new int[]{start};
        }

        Range(int st, int ed) {
            this.values = new int[]{st, ed};
        }

        Range(int[] vals) {
            this.values = vals;
        }

        final int getFirst() {
            return this.values[0];
        }

        final int[] getAll() {
            return this.values;
        }

        final int getStart() {
            return this.values[0];
        }

        final int getEnd() {
            return this.values[1];
        }
    }
}
