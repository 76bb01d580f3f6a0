/*
 * Deletes the content of a NodeRange and then, depending on the join mode, merges what remains on
 * either side of the gap. execute runs three phases in a fixed order. First, runLoop walks the
 * range and fires onAdvance, onRetreat and onSkip; onRetreat and onSkip queue nodes into
 * collectedNodes, while onAdvance records merge candidates in mergeNodes. Next, removeCollected
 * detaches every queued node. Last, applyJoinMode merges each surviving candidate with the node
 * that now follows it. Because nodes are only queued during the walk, the tree stays unchanged
 * while the walker moves through it.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Removes a range of content in a structure-aware way, optionally joining adjacent cells or rows.
 */
class TableRangeRemover extends LayoutWalker2 {
    /**
     * Nodes queued for deletion, in walk order; none is detached until removeCollected runs after
     * the walk.
     */
    private ArrayList<Node2> collectedNodes = new ArrayList<>();
    /**
     * Nodes entered during the walk, except the joinable column. After removal, each one is merged
     * with its next surviving neighbour.
     */
    private ArrayList<ContentNode4> mergeNodes = new ArrayList<>();
    /**
     * Set by suspend and cleared by resume. While it is set, onRetreat and onSkip queue nothing,
     * but onAdvance still records merge candidates.
     */
    private boolean suppressed;
    private int joinMode;
    /**
     * Turns on the joinable-column handling in isJoinableColumn. run always passes false, so only
     * a direct constructor call enables it.
     */
    private boolean wholeColumn;

    TableRangeRemover(NodeRange nodeRange, int joinMode, boolean joinOnly) {
        super(nodeRange);
        // A range that reports a boundary is rejected before any field is set.
        if (nodeRange.hasBoundary()) {
            throw new IllegalArgumentException("Table column bookmark range removal is not supported.\r\nParameter name: range");
        }
        this.joinMode = joinMode;
        this.wholeColumn = joinOnly;
    }

    private static void mergeCellContent(ContentNode4 cell, ContentNode4 other) {
        Document document = cell.requireMainDocument();
        // In a multi-part document, a CellRangeHolder is neither emptied nor removed;
        // TreeEditor.addLink is called with the document protection instead.
        boolean specialtyBubble = document.isMultiPart() && cell instanceof CellRangeHolder;
        if (!specialtyBubble) {
            // The lock is finished in the finally block, so it is released even when insertNodes
            // throws; cell is removed only after the move has returned normally.
            ScopedIndexLock lock = new ScopedIndexLock(document);
            try {
                other.insertNodes(cell.getFirstChild(), null, other.getFirstChild());
            } finally {
                lock.finish();
            }
            cell.remove();
        } else {
            TreeEditor.addLink((CellRangeHolder) cell, document.getProtection());
        }
    }

    private static void mergeCellRange(ContentNode4 cell, ContentNode4 other) {
        if (other.getRenderType() != 6) {
            other.insertNodes(cell.getPreviousSibling(), other, other.getFirstChild());
        }
        // A type-27 node whose parent is cell is unwrapped: its children are inserted into cell
        // just before it, and the emptied node is removed. Any other pairing falls back to
        // mergeCellContent.
        if (other.getNodeType() == 27 && cell == other.getParentNode()) {
            ScopedIndexLock lock = new ScopedIndexLock(other.getDocument());
            try {
                cell.insertNodes(other.getFirstChild(), null, other);
            } finally {
                lock.finish();
            }
            other.remove();
        } else {
            mergeCellContent(cell, other);
        }
    }

    private static void moveRowCells(FieldResult rows, FieldResult patterns) {
        // Each header or footer of rows replaces the same-styled block in patterns only when that
        // block is missing or has content. Example: if patterns holds an empty block with the same
        // style value, that block stays and current is not added.
        for (ContentBlock current : rows.getHeadersFooters().toArray2()) {
            ContentBlock pattern = patterns.getHeadersFooters().findById(current.getStyleValue());
            if (pattern == null || pattern.hasContent()) {
                if (pattern != null) {
                    pattern.remove();
                }
                patterns.getHeadersFooters().add(current);
            }
        }
    }

    /**
     * Moves the body children of source into target's body ahead of its first child, hands
     * source's headers and footers to target through moveRowCells, then removes source.
     */
    private static void mergeRowPair(FieldResult source, FieldResult target) {
        ContentNode4 first = source.getBody();
        ContentNode4 second = target.getBody();
        second.insertNodes(first.getFirstChild(), null, second.getFirstChild());
        moveRowCells(source, target);
        source.remove();
    }

    /**
     * Removes the range and applies the given join mode.
     */
    static void run(NodeRange nodeRange, int joinMode) {
        var walker = new TableRangeRemover(nodeRange, joinMode, false);
        walker.execute();
    }

    private boolean isJoinableColumn(Node2 node) {
        // True only when wholeColumn is set, the range starts at an inline-type node whose render
        // type is not 6, and the given node is that start node's previous sibling once markers are
        // skipped.
        Node2 startNode = getRange().getStartPos().getNode();
        return wholeColumn && NodeUtils2.isInlineType(startNode.getNodeType()) && startNode.getPreviousSkippingMarkers() == node && startNode.getRenderType() != 6;
    }

    private void joinRows() {
        // The neighbour is the next node skipping markers when the candidate's render type is not
        // 6, and the plain next sibling otherwise. Candidates already detached are left alone, as
        // are type 5 on either side and type-28 candidates.
        for (ContentNode4 mergeNode : mergeNodes) {
            Node2 node;
            if (mergeNode.getRenderType() != 6) {
                node = mergeNode.getNextSkippingMarkers();
            } else {
                node = mergeNode.getNextSibling();
            }
            if (mergeNode.getParentNode() != null && node != null && mergeNode.getNodeType() != 5 && node.getNodeType() != 5 && mergeNode.getNodeType() != 28) {
                // A leaf neighbour is replaced by its parent, so the merge works on a container.
                if (!node.isComposite()) {
                    node = node.getParentNode();
                }
                // For rows (type 2), the following row is merged into the candidate and removed.
                // For other containers, the following node acts as cell and the candidate as other
                // in mergeCellRange.
                if (mergeNode.getNodeType() == 2) {
                    mergeRowPair((FieldResult) node, (FieldResult) mergeNode);
                } else {
                    mergeCellRange((ContentNode4) node, mergeNode);
                }
            }
        }
    }

    private void joinColumns() {
        // Unlike joinRows, the candidate is the node that disappears: its content moves into the
        // following node and the candidate is removed. Type 28 is refused here on the following
        // node rather than on the candidate.
        for (ContentNode4 mergeNode : mergeNodes) {
            if (mergeNode.getParentNode() != null) {
                Node2 node;
                if (mergeNode.getRenderType() != 6) {
                    node = mergeNode.getNextSkippingMarkers();
                } else {
                    node = mergeNode.getNextSibling();
                }
                if (node != null && node.getNodeType() != 5 && mergeNode.getNodeType() != 5 && node.getNodeType() != 28) {
                    Node2 anchor;
                    // Content is placed relative to anchor. For a composite neighbour, anchor is
                    // that neighbour's last child; for a leaf neighbour, anchor is the leaf itself
                    // and its parent becomes the container.
                    if (node.isComposite()) {
                        anchor = ((ContentNode4) node).getLastChild();
                    } else {
                        anchor = node;
                        node = node.getParentNode();
                    }
                    if (mergeNode.getNodeType() == 2) {
                        FieldResult targetRow = (FieldResult) node;
                        FieldResult sourceRow = (FieldResult) mergeNode;
                        ContentNode4 sourceBody = sourceRow.getBody();
                        ContentNode4 targetBody = targetRow.getBody();
                        targetBody.insertNodesBetween(sourceBody.getFirstChild(), null, targetBody.getLastChild());
                        // The source row's headers and footers go to the row before it, not to the
                        // target row, and only when such a row exists.
                        if (sourceRow.getPreviousSibling() != null) {
                            moveRowCells(sourceRow, (FieldResult) sourceRow.getPreviousSibling());
                        }
                    } else {
                        ContentNode4 container = (ContentNode4) node;
                        container.insertNodesBetween(mergeNode.getFirstChild(), null, anchor);
                        if (mergeNode.getRenderType() != 6) {
                            container.insertNodesBetween(mergeNode.getNextSkippingMarkers().getPreviousSibling(), mergeNode, anchor);
                        }
                    }
                    mergeNode.remove();
                }
            }
        }
    }

    /**
     * Removes the range between the nodes and joins the remaining columns.
     */
    static void join(Node2 startNode, boolean before, Node2 endNode, boolean after) {
        // Mode 1 selects joinColumns in applyJoinMode.
        joinWithMode(startNode, before, endNode, after, 1);
    }

    /**
     * Removes the range between the nodes using the given join mode.
     */
    static void joinWithMode(Node2 startNode, boolean before, Node2 endNode, boolean after, int joinMode) {
        run(new NodeRange(startNode, before, endNode, after), joinMode);
    }

    /**
     * Removes the range between the nodes and joins the remaining columns.
     */
    static void joinRange(Node2 startNode, Node2 endNode) {
        join(startNode, true, endNode, true);
    }

    /**
     * Removes the nodes from the start node up to, but not including, the end node.
     */
    static void removeBetween(Node2 startNode, Node2 endNode) {
        // The parent check runs before anything is removed, so a mismatched pair leaves the tree
        // untouched.
        if (endNode != null && endNode.getParentNode() != startNode.getParentNode()) {
            throw new IllegalArgumentException("Start and end nodes must have the same parent.");
        }
        // Each step moves to the next sibling, so endNode must be null or a later sibling
        // of startNode. Null removes startNode and every sibling after it.
        Node2 node = startNode;
        while (node != endNode) {
            Node2 next = node.getNextSibling();
            node.remove();
            node = next;
        }
    }

    @Override
    protected final void onAdvance() {
        // The cast requires every advanced node other than the joinable column to be a
        // ContentNode4; anything else throws ClassCastException.
        if (!isJoinableColumn(current())) {
            Lists.addAndGetIndex(mergeNodes, (ContentNode4) current());
        }
    }

    /**
     * The joinable column itself is kept. The walk descends through its last child while that
     * child is composite with a render type other than 6, queueing the earlier siblings at each
     * level, then queues every child of the deepest container reached.
     */
    @Override
    /**
     * Collects the current node for removal; for a joinable column only its nested trailing content is collected.
     */
    protected final void onRetreat() {
        if (suppressed) {
            return;
        }
        if (isJoinableColumn(current())) {
            ContentNode4 container = (ContentNode4) current();
            while (true) {
                Node2 node = container.getLastChild();
                if (node != null && node.isComposite() && node.getRenderType() != 6) {
                    container = (ContentNode4) node;
                    while (true) {
                        node = node.getPreviousSibling();
                        if (node == null) {
                            break;
                        }
                        collect(node);
                    }
                } else {
                    break;
                }
            }
            for (Object childNode : container) {
                collect((Node2) childNode);
            }
        } else {
            collect(current());
        }
    }

    @Override
    protected void onSkip() {
        if (suppressed) {
            return;
        }
        collect(current());
    }

    /**
     * Queues the node for removal.
     */
    protected void collect(Node2 node) {
        Lists.addAndGetIndex(collectedNodes, node);
    }

    /**
     * Re-enables node collection.
     */
    protected final void resume() {
        suppressed = false;
    }

    /**
     * Pauses node collection.
     */
    protected final void suspend() {
        suppressed = true;
    }

    /**
     * Order matters: the merges in applyJoinMode look up neighbours in a tree from which the
     * queued nodes are already gone.
     */
    final void execute() {
        runLoop();
        removeCollected();
        applyJoinMode(joinMode);
    }

    protected void removeCollected() {
        for (Node2 node : collectedNodes) {
            node.remove();
        }
    }

    final void applyJoinMode(int mode) {
        switch (mode) {
            case 0 -> {
            }
            case 1 -> joinColumns();
            case 2 -> joinRows();
            // An unknown mode throws only after removeCollected has run, so the range content is
            // already deleted by then.
            default -> throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: joinMode");
        }
    }
}
