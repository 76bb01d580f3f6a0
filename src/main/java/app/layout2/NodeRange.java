/*
 * A span of the node tree between a start and an end NodeCursor2, which can be iterated through
 * NodeRangeIterator or walked with RangeWalker. A range built from a column bookmark also records
 * the bookmark's type-5 ancestor as boundary, along with its first and last column offsets;
 * otherwise boundary is null and both offsets are -1. trimStart splits text runs at the cursors,
 * and detachNode calls it before handing the range to TableRangeRemover.
 */
package app.layout2;

import java.util.Iterator;

final class NodeRange implements Iterable<Node2>
{
    static NodeRange EMPTY;
    private NodeCursor2 start;
    private NodeCursor2 end;
    private Node2 boundary;
    private int startOffset;
    private int endOffset;
    
    /**
     * Returns the start node's document, or null when either cursor is null.
     */
    final Node2 getParentNode() {
        if (this.isInvalid()) {
            return null;
        }
        return this.start.getNode().getDocument();
    }
    
    /**
     * Trimming runs first, so peekNode reads the end position after any split, and the node is
     * captured before TableRangeRemover changes the tree.
     */
    final Node2 detachNode() {
        this.trimStart();
        final Node2 node2 = this.peekNode();
        TableRangeRemover.run(this, 1);
        return node2;
    }
    
    /**
     * The end node itself when the end cursor sits at its start, otherwise the node
     * getPreviousOrParent gives from it.
     */
    private Node2 peekNode() {
        final Node2 node2 = this.end.getNode();
        if (this.end.isAtStart()) {
            return node2;
        }
        return node2.getPreviousOrParent();
    }
    
    /** The flag MessageBodyParser gives the range of an inserted attachment picture (1). */
    private int flag;

    final void setFlag(int flag) {
        this.flag = flag;
    }

    final int getFlag() {
        return this.flag;
    }

    final boolean isInvalid() {
        return this.start.isNull() || this.end.isNull();
    }
    
    final int getStartOffset() {
        return this.startOffset;
    }
    
    final Node2 getBoundary() {
        return this.boundary;
    }
    
    final boolean hasBoundary() {
        return this.boundary != null;
    }
    
    final NodeCursor2 getEndPos() {
        return this.end;
    }
    
    final NodeCursor2 getStartPos() {
        return this.start;
    }
    
    final boolean hasMore() {
        return !this.end.isAtStart();
    }
    
    final boolean canMoveStart() {
        return !this.start.isAtLimit();
    }
    
    /**
     * True when both cursors are on the same node, whatever their offsets.
     */
    final boolean precedes() {
        return this.start.isSameNode(this.end);
    }
    
    /**
     * Compares the nodes getChildOrSelf gives with level 2 for each end.
     */
    final boolean sameLevel() {
        return NodeUtils2.getChildOrSelf(this.start.getNode(), 2) == NodeUtils2.getChildOrSelf(this.end.getNode(), 2);
    }
    
    final boolean hasTable() {
        return this.findCommonTable(8) != null;
    }
    
    /**
     * Returns the nearest type-8 ancestor only when both ends share that same ancestor; if either
     * has none, or they differ, it returns null.
     */
    private ContentNode4 findCommonTable(final int n) {
        final ContentNode4 startTable;
        if ((startTable = this.start.getNode().getAncestorOfType(8)) == null) {
            return null;
        }
        final ContentNode4 endTable;
        if ((endTable = this.end.getNode().getAncestorOfType(8)) == null) {
            return null;
        }
        if (startTable == endTable) {
            return startTable;
        }
        return null;
    }
    
    /**
     * Returns what splitAt gives, or null when the start is not inside a text run (type 21) or is
     * at its limit.
     */
    final TextRun2 trimStart() {
        TextRun2 detached = null;
        if (this.start.getNode().getNodeType() == 21 && !this.start.isAtLimit()) {
            final TextRun2 textRef = (TextRun2)this.start.getNode();
            final int offset = this.start.getOffset();
            detached = textRef.splitAt(offset);
            this.start.resetCache();
            this.start.moveToStart();
            // The end cursor's offset moves back by the split length only when it shares the node
            // and has an offset other than -1. For example, with start 3 and end 10, the end
            // becomes 7.
            if (this.precedes() && this.end.getOffset() != -1) {
                final NodeCursor2 end = this.end;
                end.setOffset(end.getOffset() - offset);
            }
        }
        // An end inside a text run at a positive offset trims that run there and moves the end
        // cursor to the run's end.
        if (this.end.getNode().getNodeType() == 21 && this.end.getOffset() > 0) {
            ((TextRun2)this.end.getNode()).trimAt(this.end.getOffset());
            this.end.resetCache();
            this.end.moveToEnd();
        }
        return detached;
    }
    
    final int getEndOffset() {
        return this.endOffset;
    }
    
    final void run(final NodeVisitor9 visitor, final Combiner combiner) {
        final RangeWalker walker = new RangeWalker(this, visitor, combiner, 1);
        walker.walk();
    }
    
    @Override
    public final Iterator<Node2> iterator() {
        return new NodeRangeIterator(this);
    }
    
    /**
     * For a non-text end, the range is empty when the positions coincide. For a text end, it is
     * empty when both cursors share the node and the start offset is not less than the end offset,
     * or when the start is at its limit; offsets 4 and 4 count as empty.
     */
    final boolean isEmpty() {
        if (this.end.getNode().getNodeType() != 21) {
            return this.start.isSamePosition(this.end);
        }
        return this.start.isSameNode(this.end) && (this.start.getOffset() >= this.end.getOffset() || this.start.isAtLimit());
    }
    
    static {
        NodeRange.EMPTY = new NodeRange(NodeCursor2.EMPTY, NodeCursor2.EMPTY);
    }
    
    NodeRange(final Node2 node2, final Node2 node3) {
        this(node2, true, node3, true);
    }
    
    NodeRange(final Node2 node2, final boolean b, final Node2 node3, final boolean b2) {
        this(node2, b, node3, b2, null);
    }
    
    /**
     * A true b puts the start cursor at node2's start; a true b2 puts the end cursor at node3's
     * end. The two-node constructor therefore covers both nodes whole.
     */
    NodeRange(final Node2 node2, final boolean b, final Node2 node3, final boolean b2, final BookmarkField bookmarkStart) {
        this(b ? NodeCursor2.createAtStart(node2) : NodeCursor2.createAtEnd(node2), b2 ? NodeCursor2.createAtEnd(node3) : NodeCursor2.createAtStart(node3), bookmarkStart);
    }
    
    NodeRange(final NodeCursor2 manualPosition, final NodeCursor2 manualPosition2) {
        this(manualPosition, manualPosition2, null);
    }
    
    private NodeRange(final NodeCursor2 start, final NodeCursor2 end, final BookmarkField bookmarkStart) {
        this.start = start;
        this.end = end;
        this.boundary = null;
        this.startOffset = -1;
        this.endOffset = -1;
        // Column offsets are taken only from a column bookmark with a type-5 ancestor; in every
        // other case they stay -1.
        if (bookmarkStart != null && bookmarkStart.isColumn()) {
            this.boundary = bookmarkStart.getAncestorOfType(5);
            if (this.boundary != null) {
                this.startOffset = bookmarkStart.getFirstColumn();
                this.endOffset = bookmarkStart.getLastColumn();
            }
        }
    }
}
