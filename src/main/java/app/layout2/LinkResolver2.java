/*
 * Refreshes a reference field's result from a bookmarked range and reports related codes and
 * direction texts. updateReferences first rejects ranges that contain the field's own start node
 * or, inside a table, nodes of type 2. It then copies the range into the field result through
 * FieldResultBuilder while a composite listener collects nodes and, through TableWalker, swaps
 * en-space runs for plain-space runs between matched start and end nodes. computeResult,
 * referenceCode and describeLocation work on the same marker and bookmark without building a
 * result, and pushUpdate registers a CloseOnce on the main document when forced.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class LinkResolver2 {
    /**
     * Pairs start nodes of type 23 with end nodes of type 24 seen by the handler and rewrites the
     * runs between each pair; currentStart holds the open start between calls, and rowStart and
     * rowEnd stand in for a missing start or end.
     */
    private static final class TableWalker extends CharRangeHandler {
        /** The start node of the range that is currently open. */
        private ElementNode2 currentStart;

        /** The start node used when a range end has no open start. */
        private ElementNode2 rowStart;

        /** The end node used for a range that is still open at the end. */
        private FlaggedShape rowEnd;

        TableWalker(final ElementNode2 pRowStart, final FlaggedShape pRowEnd) {
            super(23, 24);
            rowStart = pRowStart;
            rowEnd = pRowEnd;
        }

        /**
         * Collects the en-space runs first and edits afterwards, so the cursor never walks a tree
         * that is changing under it; the list is created lazily and stays null when nothing
         * matched.
         */
        private static ArrayList<Shape> collectMatches(final Node2 pRowStart, final Node2 pRowEnd) {
            NodeRange range = new NodeRange(pRowStart, false, pRowEnd, false);
            CellCursor walker = new CellCursor(range);
            ArrayList<Shape> rows = null;
            while (walker.advance(true)) {
                if (walker.getCursor().getNode().getNodeType() == 26) {
                    Shape shape = (Shape) walker.getCursor().getNode();

                    if (StringUtils2.equalsNullSafe(shape.getText(), ControlChars.charEnSpace)) {
                        if (rows == null) { rows = new ArrayList<>(); }
                        Lists.addAndGetIndex(rows, shape);
                    }
                }
            }
            return rows;
        }

        private static void processRows(final Node2 pRowStart, final Node2 pRowEnd) {
            ArrayList<Shape> rows = collectMatches(pRowStart, pRowEnd);
            if (rows == null) { return; }

            // replace each match by a plain space run with a copy of its properties
            for (Shape shape : rows) {
                shape.getParentNode().insertBefore(new TextRun2(shape.getDocument(), ControlChars.charSpace, (RunSource) shape.getRunPr().copyResolved()), shape);
                shape.remove();
            }
        }

        @Override
        protected final void collect(final Node2 pRowStart, final Node2 pRowEnd) {
            // Only ranges whose start node has kind 70 are handed to the base handler.
            FieldNode2 anchor = (FieldNode2) pRowStart;
            if (anchor.getKind() != 70) { return; }
            super.collect(pRowStart, pRowEnd);
        }

        @Override
        protected final void afterCollect() {
            // A start that never met an end is closed against rowEnd once the base handler has
            // finished.
            super.afterCollect();

            ElementNode2 start = currentStart;
            if (start != null) { processRows(start, rowEnd); }
        }

        @Override
        protected final void process(final Node2 pNode) {
            FieldNode2 text = (FieldNode2) pNode;
            text.getKind();

            switch (text.getNodeType()) {
                case 23:
                    currentStart = (ElementNode2) text;
                    break;
                case 24:
                    // An end without an open start is paired with rowStart; currentStart is
                    // cleared afterwards so the next pair starts fresh.
                    if (currentStart == null) {
                        currentStart = rowStart;
                    }
                    processRows(currentStart, text);
                    currentStart = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the math root above the marker's paragraph, or null when there is none or when the
     * separator sits under that same root.
     */
    private static Node2 resolveTarget(final FieldBase marker) {
        MathElement bookmark = getBookmark(marker.getParagraph());
        if (bookmark == null) { return null; }

        MathElement other = getBookmark(marker.getSeparator());
        if (other != null && other == bookmark) { return null; }
        return bookmark;
    }

    /**
     * Falls back to the marker's paragraph when no target resolves; when a target exists it is
     * resolved twice.
     */
    private static Node2 resolveOrSelf(final FieldBase pMarker) {
        return resolveTarget(pMarker) != null ? resolveTarget(pMarker) : pMarker.getParagraph();
    }

    /**
     * Render type 6 maps to its containing block; otherwise the nearest node of type eight is
     * searched forward or backward.
     */
    private static StyledBox toGeometry(final Node2 pNode, final boolean pForward) {
        if (pNode.getRenderType() == 6) {
            return (StyledBox) (pNode.getContainingBlock());
        }

        if (pForward) {
            return NodeUtils2.findNextTypeEight(pNode);
        }

        return NodeUtils2.findPrevTypeEight(pNode);
    }

    private static boolean containsLinkNode(final NodeRange pRange) {
        for (Node2 node : pRange) {
            if (node.getNodeType() == 22 && ReferenceResolver2.isSupportedOperation(((GroupNode2) node).getKind())) { return true; }
        }

        return false;
    }

    /**
     * Does nothing unless forced; otherwise registers a CloseOnce for the start node's main
     * document on the field state.
     */
    private static void pushUpdate(final FieldBase pMarker, final boolean pForce) {
        if (pForce) {
            pMarker.getFieldState().register(new CloseOnce(pMarker.getStartNode().requireMainDocument()));
        }
    }

    /**
     * Returns 2 or 0: blank names, unknown bookmarks and column bookmarks give 0, and pLy gives 2
     * without scanning. Otherwise the raw range is scanned in order; reaching the marker's start
     * node gives 0 even if a type-22 node came earlier, and any type-22 node found gives 2.
     */
    static int referenceCode(final FieldBase pMarker, String pName, boolean pLy) {
        if (StringUtils3.isBlank(pName)) { return 0; }

        BookmarkRange bookmark = Flags.findBookmark(pMarker, pName);

        if (bookmark == null) { return 0; }
        // A table-column bookmark (first and last column set) is excluded.
        if (bookmark.getStart().isColumn()) { return 0; }

        if (pLy) { return 2; }

        boolean link = false;
        for (Node2 node : bookmark.getRawRange()) {
            if (node == pMarker.getStartNode()) { return 0; }
            if (node.getNodeType() == 22) { link = true; }
        }

        if (link) { return 2; }
        return 0;
    }

    /**
     * Applies only when the bookmark start sits directly in a node of type 6 or 5; then the first
     * child of the first type-8 node in the range is returned, or null when there is none.
     */
    private static Node2 findHeaderCell(final BookmarkRange pRange, final NodeRange pRange2) {
        Node2 parent = pRange.getStart().getParentNode();
        boolean cell = parent.getNodeType() == 6 ||
                parent.getNodeType() == 5;
        if (!cell) { return null; }

        for (Node2 node : pRange2) {
            if (node.getNodeType() == 8) {
                return ((ContentNode4) (node)).getFirstChild();
            }
        }

        return null;
    }

    static StyledBox computeResult(final FieldBase pMarker, final BookmarkRange pRef, final boolean pLy,
                                   final BoolRef pAuto) {
        // The range runs from the separator to the resolved target or paragraph; the rule's match
        // state is reported through pAuto before the optional update.
        NodeRange range = new NodeRange(pMarker.getSeparator(), false, resolveOrSelf(pMarker), false);

        NamedTargetRule rule = new NamedTargetRule(range, pRef.getBookmarkName());
        rule.execute();
        pAuto.set(rule.wasMatched());

        pushUpdate(pMarker, pLy);

        return toGeometry(pRef.getStart(), true);
    }

    /**
     * Updates the field result from the referenced range.
     * @param pMarker the marker.
     * @param pRef the reference.
     * @param pRange the range to process on.
     * @param pResult the result
     * @param pFormula when set, the reference is only refreshed.
     * @param pCopy passed to the removal filter.
     * @return the command for the field.
     */
    static Evaluator updateReferences(final FieldBase pMarker, final BookmarkRange pRef, final NodeRange pRange, final StyledBox pResult, final boolean pFormula, final boolean pCopy) {
        // Validation comes first, so an invalid range yields an error text command and nothing is
        // built or refreshed.
        String ly = validateSelfReference(pMarker, pRange);
        if (ly != null) { return new TextUpdateCommand(pMarker, ly); }

        pushUpdate(pMarker, containsLinkNode(pRange));

        Node2 cell = findHeaderCell(pRef, pRange);
        // When a header cell is found, the range restarts at that cell while keeping the original
        // end node and its continuation flag.
        NodeRange range = (cell != null) ? new NodeRange(cell, true, pRange.getEndPos().getNode(), pRange.hasMore())
                : pRange;

        CompositeListener listener = new CompositeListener();
        listener.addListener(new NodeCollector(pMarker));
        listener.addListener(new TableWalker(pMarker.getSeparator(), pMarker.getParagraph()));

        if (!pFormula) {
            // The listener sees every node copied here; pResult's properties are then applied to
            // the start node's paragraph unless pResult is the node found backward from the
            // bookmark end.
            FieldResultBuilder.buildFor(range, resolveOrSelf(pMarker), new NodeRemovalFilter(pCopy), listener, true, 13);

            if (pResult != toGeometry(pRef.getEnd(), false)) {
                FieldResultBuilder.applyProps(pMarker.getStartNode().getParentParagraph(), pResult.getProps());
            }
        } else {
            // With pFormula set, only the bookmark is refreshed and the listener is not used.
            pRef.refresh();
        }

        return new ChartRenderTask(pMarker);
    }

    static String describeLocation(final FieldBase pMarker, final BookmarkRange pRef) {
        // The direction text depends on the result length and on whether the bookmark starts
        // before the marker's start node.
        return DirectionNames.directionName(pMarker.getResultLength(), Node2.isBefore(pRef.getStart(), pMarker.getStartNode()));
    }

    private static String validateSelfReference(final FieldBase pMarker, final NodeRange pRange) {
        // The table rule applies only when the marker's start node has an ancestor of type 5; the
        // first offending node in range order decides the message.
        boolean table = pMarker.getStartNode().findParentOfType(5) != null;

        for (Node2 node : pRange) {
            if (node == pMarker.getStartNode()) { return "Error! Not a valid bookmark self-reference."; }
            if (table && node.getNodeType() == 2) { return "Error! Not a valid result for table."; }
        }

        return null;
    }

    /**
     * Climbs to the nearest ancestor of type 35 and returns its math root, or null when there is
     * no such ancestor.
     */
    private static MathElement getBookmark(final Node2 pNode) {
        MathElement p = (MathElement) pNode.getAncestorOfType(35);

        if (p == null) { return null; }
        return p.getMathRoot();
    }
}
