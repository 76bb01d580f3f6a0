package app.layout2;

import app.core.Casts;
import app.core.Preconditions;

/**
 * Represents the range between a bookmark start and its bookmark end.
 */
public class BookmarkRange {
    private BookmarkField start;
    /**
     * Null until getEnd looks it up by name.
     */
    private NamedOption2 end;

    /**
     * The start is required. The end is resolved lazily.
     */
    BookmarkRange(BookmarkField bookmarkStart) {
        Preconditions.requireNonNull(bookmarkStart, "bookmarkStart");
        start = bookmarkStart;
    }

    BookmarkRange(BookmarkField bookmarkStart, NamedOption2 bookmarkEnd) {
        this(bookmarkStart);
        Preconditions.requireNonNull(bookmarkEnd, "bookmarkEnd");
        end = bookmarkEnd;
    }

    /**
     * Climbs from the end to its ancestors while all siblings before the
     * current node are inline nodes other than the bookmark start.
     */
    private static Node2 extendToContainer(BookmarkField start, NamedOption2 end) {
        Node2 s = end;

        // Only these parent shapes, or render type 4, cause climbing. In every other case the end
        // itself is returned.
        if (((end.getParentNode().getNodeType() == 8) &&
                NodeUtils2.isNodeKindFour(end.getParentNode().getParentNode())) ||
                NodeUtils2.isNodeKindFour(end.getParentNode()) ||
                NodeUtils2.isNodeKindThree(end.getParentNode()) ||
                (end.getRenderType() == 4)) {
            // Leaves only through the return. Each pass moves s up one parent.
            while (true) {
                for (Node2 c = s.getParentNode().getFirstChild(); c != s;
                        c = c.getNextSibling()) {
                    if ((c == start) || !NodeUtils2.isInlineType(c.getNodeType())) {
                        return s;
                    }
                }

                s = s.getParentNode();
            }
        }

        return end;
    }

    /**
     * Uses the field result element instead of a cursor position. Returns null when no element is
     * found.
     */
    private ParagraphContext2 findHiddenRangeBoundary(boolean isStart) {
        isHidden();
        PropertyElement n;

        if (isStart) {
            n = findFieldResultByStart();
        } else {
            n = findFieldResultByEnd();
        }

        if (n == null) {
            return null;
        }

        return new ParagraphContext2(n, true, null, null);
    }

    /**
     * Computes the boundary node for either the start (if isStart == true)
     * or end of the range.
     */
    private ParagraphContext2 findRangeBoundary(boolean isStart) {
        // Hidden bookmarks take their boundaries from field results. Visible ones are resolved
        // from the start or end node.
        Node2 n = isStart ? getStart() : getEnd();

        if (isHidden()) {
            return findHiddenRangeBoundary(isStart);
        }

        return SelectionResolver.resolveCursor(n, isStart);
    }

    private static Node2 adjustStart(ParagraphContext2 spos, Node2 iPos) {
        // The cursor starts at the start of the section when it is suppressed, and at the end
        // otherwise.
        NodeCursor2 cursor = spos.isSuppressed()
            ? NodeCursor2.createAtStart(spos.getSection())
            : NodeCursor2.createAtEnd(spos.getSection());

        /*
         *  Use the first inline content node that is not of an inline type,
         *  but only if it is of type 22.
         */
        while (cursor.moveTo(null, false, true, true, false, false)) {
            Node2 startNode = cursor.getNode();

            if (NodeUtils2.isInlineContent(startNode) &&
                    !NodeUtils2.isInlineType(startNode.getNodeType())) {
                if (startNode.getNodeType() == 22) {
                    iPos = startNode;
                }

                // Stops at the first non-inline-type content node even when it is not type 22. In
                // that case iPos is returned unchanged.
                break;
            }
        }

        return iPos;
    }

    /*
     *  Builds the range from the bookmark start to the bookmark end. A node
     *  of type 23, or an unflagged one of type 24, that is not matched by an
     *  earlier node of type 22 cuts the range to start there instead.
     */
    static NodeRange computeRange(BookmarkField bmStart, NamedOption2 bmEnd) {
        ParagraphContext2 firstLocation =
            SelectionResolver.resolveCursor(bmStart, true);

        ParagraphContext2 lastLocation;

        // An end with spacing 2 is not resolved by the cursor. It is widened to its container and
        // used as the end node.
        if (bmEnd.getSpacing() != 2) {
            lastLocation = SelectionResolver.resolveCursor(bmEnd, false);
        } else {
            Node2 c = extendToContainer(bmStart, bmEnd);
            lastLocation = new ParagraphContext2(c, false);
        }

        // If either end cannot be resolved, the result is an empty range rather than null.
        if ((firstLocation == null) || (lastLocation == null)) {
            return NodeRange.EMPTY;
        }

        NodeRange result = createRange(firstLocation, lastLocation, bmStart);
        // Counts type-22 nodes not yet matched. Each accepted node first uses up one count. For
        // the sequence 22, 23, 23, the first 23 brings the count to 0 and the second one cuts the
        // range.
        int level = 0;

        for (Node2 node : result) {
            boolean acceptItem = false;

            switch (node.getNodeType()) {
            case 22:
                level++;

                break;

            case 23:
                acceptItem = true;

                break;

            case 24:
                FlaggedShape flaggedShape = (FlaggedShape)node;
                acceptItem = !flaggedShape.isFlagged();

                break;

            default:
                break;
            }

            if (acceptItem) {
                if (level == 0) {
                    Node2 c = adjustStart(firstLocation, node);

                    // The cut range starts at the adjusted node and keeps the original end.
                    return new NodeRange(c, true, lastLocation.getSection(),
                        lastLocation.isSuppressed(), bmStart);
                }

                level--;
            }
        }

        // Returned unchanged when no node cuts the range.
        return result;
    }

    private static NodeRange createRange(ParagraphContext2 startLocation,
        ParagraphContext2 endLocation, BookmarkField startField) {
        return new NodeRange(startLocation.getSection(), startLocation.isSuppressed(),
                endLocation.getSection(), endLocation.isSuppressed(), startField);
    }

    /**
     * Returns null when there is no type-6 ancestor or when both offsets are past the style count.
     * The smaller offset is used, for example start 5 and end 2 give nodeAt(2). If either offset
     * is in range, that smaller offset is too.
     */
    private PropertyElement findFieldResultByStart() {
        LayoutNode block = Casts.cast(getStart().getAncestorOfType(6),
                LayoutNode.class);

        if (block != null) {
            if ((getStartOffset() >= block.getStyles().getCount()) &&
                    (getEndOffset() >= block.getStyles().getCount())) {
                return null;
            }

            return block.getStyles()
                    .nodeAt((getEndOffset() < getStartOffset())
                    ? getEndOffset() : getStartOffset());
        }

        return null;
    }

    /**
     * Falls back in order: the end's type-6 ancestor, the next node skipping markers, then the
     * field layout of the start's type-5 ancestor.
     */
    private PropertyElement findFieldResultByEnd() {
        LayoutNode block = Casts.cast(getEnd().getAncestorOfType(6),
                LayoutNode.class);

        if (block == null) {
            block = Casts.cast(getEnd().getNextSkippingMarkers(), LayoutNode.class);

            if (block == null) {
                DocumentContext3 ancestor = Casts.cast(getStart().getAncestorOfType(
                            5), DocumentContext3.class);

                if (ancestor != null) {
                    block = ancestor.getLastRow();
                }
            }
        }

        if (block != null) {
            if ((getStartOffset() >= block.getStyles().getCount()) &&
                    (getEndOffset() >= block.getStyles().getCount())) {
                return null;
            }

            // An end offset at or past the style count means the block's end element.
            boolean useEnd = block.getStyles().getCount() <= getEndOffset();
            PropertyElement n = useEnd ? block.getLastCell()
                                             : block.getStyles().nodeAt(getEndOffset());

            LayoutNode startBlock = Casts.cast(getStart()
                                                         .getAncestorOfType(6),
                    LayoutNode.class);

            // When the start lies in an earlier block and the end precedes the chosen element, the
            // element is taken again from the next block.
            if ((startBlock != null) && Node2.isBefore(startBlock, block)) {
                if (Node2.isBefore(getEnd(), n)) {
                    block = (LayoutNode)block.getNextBlock();
                    n = useEnd ? block.getLastCell()
                                     : block.getStyles().nodeAt(getEndOffset());
                }
            }

            return n;
        }

        return null;
    }

    /**
     * Gets the ending BookmarkEnd for a Range
     */
    public NamedOption2 getEnd() {
        // Cached only once the lookup finds an end. A null result is looked up again on the next
        // call.
        if (end == null) {
            end = BookmarkFinder.findBookmark(start.getDocument(),
                    getBookmarkName(), start);
        }

        return end;
    }

    /**
     * Gets the start BookmarkStart for a Range
     */
    public BookmarkField getStart() {
        return start;
    }

    /**
     * Gets the first table column of a column bookmark; -1 for an ordinary bookmark.
     */
    public int getStartOffset() {
        return start.getFirstColumn();
    }

    /**
     * Gets the last table column of a column bookmark; -1 for an ordinary bookmark.
     */
    public int getEndOffset() {
        return start.getLastColumn();
    }

    /**
     * Gets the name of a Bookmark which begins this range.
     */
    public String getBookmarkName() {
        return getStart().getName();
    }

    /**
     * Gets whether a Bookmark representing this range is hidden
     */
    public boolean isHidden() {
        return start.isHidden();
    }

    /**
     * Refreshes the bookmark end and the bookmark start.
     */
    public void refresh() {
        getEnd().remove();
        getStart().remove();
    }

    /**
     * Sets the bookmark name on both the end and the start.
     */
    public void setBookmarkName(String value) {
        Preconditions.requireNonNull(value, "value");
        // The end must be renamed first, because getEnd may look it up by the start's current
        // name. Renaming the start first could lose the lookup.
        getEnd().setLabel(value);
        getStart().setName(value);
    }

    final String describeRange(boolean addVisibleOnly) {
        ParagraphContext2 firstLocation = findRangeBoundary(true);
        ParagraphContext2 lastLocation = findRangeBoundary(false);

        // An empty string means either boundary could not be resolved.
        if ((firstLocation == null) || (lastLocation == null)) {
            return "";
        }

        return TextExtractor2.extractRangeWithOption(firstLocation.getSection(),
            firstLocation.isSuppressed(), lastLocation.getSection(),
            lastLocation.isSuppressed(), addVisibleOnly);
    }

    /**
     * Gets the range of this bookmark, moved over adjacent visible bookmark
     * starts at its start and adjacent bookmark ends at its end.
     */
    final NodeRange getExpandedRange() {
        NodeRange range = getRawRange();

        Node2 startContainer = range.getStartPos().getNode();

        // The start moves forward over adjacent visible type-9 siblings only when it is itself a
        // visible type-9 node.
        if ((startContainer.getNodeType() == 9) &&
                !((BookmarkField)startContainer).isHidden()) {
            while ((startContainer.getNextSibling() != null) &&
                    (startContainer.getNextSibling().getNodeType() == 9) &&
                    !((BookmarkField)startContainer.getNextSibling()).isHidden()) {
                startContainer = startContainer.getNextSibling();
            }
        }

        Node2 endContainer = range.getEndPos().getNode();

        // The end moves back over all adjacent type-10 siblings.
        if (endContainer.getNodeType() == 10) {
            while ((endContainer.getPreviousSibling() != null) &&
                    (endContainer.getPreviousSibling().getNodeType() == 10)) {
                endContainer = endContainer.getPreviousSibling();
            }
        }

        boolean startIsNotNull = startContainer.getNodeType() == 9;
        boolean endIsNotNull = endContainer.getNodeType() == 10;
        range = new NodeRange(startContainer, startIsNotNull, endContainer, endIsNotNull,
                Casts.cast(startContainer, BookmarkField.class));
        return range;
    }

    /**
     * Gets a range associated with this bookmark.
     */
    final NodeRange getRawRange() {
        // Calling getEnd may trigger the lazy end lookup.
        return computeRange(getStart(), getEnd());
    }
}
