/*
 * Decides whether a layout part found under a NodeWalker moves to the container after its parent,
 * with subtypes supplying acceptance, frame handling and per-child handling. tryApply is the entry
 * point: it stores the walker in target, adjusts the keep flag and dispatches on the part's node
 * type. Paragraphs (type 8) go through handleGroup to processRegion, and frames (type 32) go to
 * handleFrame. processRegion visits the first box of each cell, handles nested parts through
 * processEntry, and moves the whole paragraph once a cell's first line has left it.
 */
package app.layout2;

import app.core.Casts;

abstract class PartRule {

    /**
     * Walker of the current tryApply call; checkMode, adjustFlag and reduceAt read it, so tryApply
     * must have set it first.
     */
    protected NodeWalker target;

    /**
     * True when the run's trailing span has an emoji variant or the tag code 10528. If that span
     * has no emoji variant and the previous run's tag is a symbol class, the span found by seeking
     * forward past it is tested instead. The seek is bounded by the previous layout's first child,
     * or gets null when there is no previous layout.
     */
    static boolean isCallableType(LayoutRun run) {
        Span span = run.findTrailingRun();
        if (!CharClassifier2.hasEmojiVariant(span.getTagCode()) && CharClassifier2.isSymbolClass(((Span) run.getPrevious()).getTagCode())) {
            span = NodeCursor.seekForward((Span) span.getNextSibling(), run.getPrevLayout() == null ? null : (Span) run.getPrevLayout().getFirstChild());
        }
        return span != null && (CharClassifier2.hasEmojiVariant(span.getTagCode()) || 10528 == span.getTagCode());
    }

    /**
     * Moves the node to the entry that findPrevInRun returns for its flag-2 ancestor, then marks
     * that ancestor and each following sibling that shares its group head. Returns false with
     * nothing changed when the ancestor is its parent's first child.
     */
    private boolean detachNode(ChartItem node) {
        BlockNode2 insertionPoint = (BlockNode2) node.getAncestorWithFlag(2);
        if (insertionPoint.isParentFirstChild()) {
            return false;
        }
        node.attachTo(insertionPoint.findPrevInRun(false));
        BlockNode2 entity = insertionPoint;
        while (entity != null && entity.getGroupHead() == insertionPoint.getGroupHead()) {
            entity.setMarked(true);
            entity = (BlockNode2) entity.getNextSibling();
        }
        getClass().getName();
        node.getContainer();
        return true;
    }

    private boolean processEntry(ContainerBox box, boolean flag) {
        // Only a box whose container has a zero top metric is processed.
        if (((LayoutNode5) box.getContainer()).getMetricsTop() != 0) {
            return false;
        }
        ChartItem node = PartScanner.findPart(box);
        if (node == null) {
            return false;
        }
        // A nested paragraph recurses into processRegion, keeping the flag only when it is
        // splittable; other parts go to the subtype's processChild.
        if (node.getNodeType() == 8) {
            Paragraph paragraph = (Paragraph) node;
            return processRegion(paragraph, flag && paragraph.isSplittable());
        }
        return processChild(box, node, flag);
    }

    /**
     * Returns false for a non-splittable type-16384 target and passes the flag through for other
     * targets that are not type 2. A type-2 target that is allowed and whose parent is a paragraph
     * turns a true flag into false when that paragraph is floatable and not last in its parent. In
     * every other type-2 case, true is forced when the style has more than one tab stop and the
     * block is chained, last in its group and headed by a first child.
     */
    protected final boolean checkMode(boolean flag) {
        if (target.getNodeType() == 16384 && !target.isSplittable()) {
            return false;
        }
        if (target.getNodeType() != 2) {
            return flag;
        }
        if (((ChartItem) target.getParent()).getNodeType() == 8 && isAllowed(target)) {
            Paragraph paragraph = (Paragraph) (ChartItem) target.getParent();
            if (flag && paragraph.isFloatable() && !paragraph.isLastInParent()) {
                return false;
            }
            return flag;
        }
        BlockNode2 entity = (BlockNode2) target;
        if (((ParagraphProperties4) ((TextColumnLayout) entity.getColumnLayout()).getStyle()).getTabStops().length > 1 && entity.isLastInGroup() && entity.isChained() && entity.getGroupHead().isFirstInParent()) {
            return true;
        }
        return flag;
    }

    boolean adjustFlag(boolean flag) {
        if (target.getNodeType() == 2 && !isAllowed(target)) {
            // A type-2 target that may not split gives flag OR isLastInGroup, so being last in its
            // group is enough for true.
            return flag || ((BlockNode2) target).isLastInGroup();
        }
        return checkMode(flag);
    }

    boolean isReplaceable(ChartItem node) {
        return node.isSplittable();
    }

    boolean handleGroup(ChartItem node, boolean flag) {
        if (!isAllowed(node)) {
            return false;
        }
        return processRegion((Paragraph) node, flag && node.isSplittable());
    }

    abstract boolean handleFrame(ChartItem node, boolean flag);

    /**
     * Default false, which makes processRegion refuse any paragraph that has a wrap.
     */
    boolean isEnabled() {
        return false;
    }

    /**
     * With a true flag and a replaceable node, only an allowed node under a type-2 target changes,
     * by detaching the child; otherwise false is returned and nothing moves. With a false flag or
     * a non-replaceable node, the node always moves and its flag-2 ancestor is marked.
     */
    final boolean reduceAt(ChartItem node, ChartItem child, boolean flag) {
        if (isReplaceable(node) && flag) {
            if (target.getNodeType() == 2 && isAllowed(node)) {
                return detachNode(child);
            }
            return false;
        }
        getClass().getName();
        // The item moves on to the next column (the next sibling of the column holding it).
        CompositeLayoutEntity nextContainer = (CompositeLayoutEntity) node.getParent().getNextSibling();
        ((BlockNode2) node.getAncestorWithFlag(2)).setMarked(true);
        node.attachTo(nextContainer);
        return true;
    }

    abstract boolean processChild(ContainerBox box, ChartItem node, boolean flag);

    abstract boolean accepts(NodeWalker walker);

    final boolean tryApply(NodeWalker walker, boolean flag) {
        ChartItem node;
        // Any of these checks rejects the walker before target is assigned, so target keeps the
        // walker of the previous call.
        if (walker.isEmpty() || walker.isLastChild() || !accepts(walker) || (node = PartScanner.findPart(walker)) == null) {
            return false;
        }
        this.target = walker;
        // The flag is adjusted only after target is set, because adjustFlag reads it.
        boolean adjusted = adjustFlag(flag);
        switch (node.getNodeType()) {
            case 8:
                return handleGroup(node, adjusted);
            case 32:
                return handleFrame(node, adjusted);
            default:
                // Only paragraph (8) and frame (32) parts are expected; any other type fails here.
                throw new IllegalStateException("Unexpected part type.");
        }
    }

    boolean processRegion(Paragraph paragraph, boolean selected) {
        WrapLayout floatLayout = paragraph.getWrap();
        int moved = 0;
        // A paragraph with a wrap is handled only when the subtype enables it.
        if (floatLayout != null && !isEnabled()) {
            return false;
        }
        boolean isComplete = false;
        // The first paragraph box of each cell of the row.
        for (CellIterable cell = paragraph.getLayoutBox().getFirst(); cell != null; cell = cell.getNext()) {
            // Descends through the first children of NodeChain links to the leaf; leaves other
            // than ContainerBox are skipped.
            CellIterable leaf = cell;
            while (leaf instanceof NodeChain) {
                leaf = ((NodeChain) leaf).getFirst();
            }
            if (!(leaf instanceof ContainerBox)) {
                continue;
            }
            ContainerBox box = (ContainerBox) leaf;
            if (!isComplete(paragraph, box) && !box.isEmpty()) {
                // Results are ORed, so one successful box makes the whole call true.
                isComplete |= processEntry(box, selected);
                // Returns at once when the paragraph may not continue, before any move.
                if (!paragraph.canContinue()) {
                    return isComplete;
                }
                if (isComplete(paragraph, box)) {
                    getClass().getName();
                    CompositeLayoutEntity nextContainer = (CompositeLayoutEntity) paragraph.getParent().getNextSibling();
                    paragraph.attachTo(nextContainer);
                    // The floating table's wrap is laid out again when its anchor (first) row moved.
                    if (paragraph.getWrap() != null && paragraph.isFirstPart()) {
                        paragraph.getWrap().update();
                    }
                    // At most one move happens per call; the loop ends here.
                    moved = 1;
                    break;
                }
                // Cells that processed without completing are marked for layout.
                box.getFirstChildBlock().getParent().setEnabled(true);
            }
        }
        // When nothing moved, an inactive paragraph is enabled and marked pending for another
        // pass.
        if (moved == 0 && !paragraph.isActive()) {
            paragraph.setEnabled(true);
            paragraph.markPending();
        }
        return isComplete;
    }
    /**
     * The keep/split permission of a part: a table row part may break when its row may break
     * across pages (w:cantSplit off); a column part (type 2) as BlockNode2.canSplitWith allows.
     * Other parts carry no such limit.
     */
    static boolean isAllowed(LayoutEntity part) {
        if (part instanceof Paragraph) {
            return ((Paragraph) part).getLayoutBox().canBreak();
        }
        if (part instanceof BlockNode2) {
            return ((BlockNode2) part).canSplitWith();
        }
        return true;
    }

    /** A cell's paragraph box is complete for the row part once its first line no longer lies in it. */
    private static boolean isComplete(Paragraph rowPart, ContainerBox box) {
        return box.getFirstChildBlock() == null || !rowPart.isAncestorOf(box.getFirstChildBlock());
    }
}
