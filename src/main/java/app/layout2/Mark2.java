package app.layout2;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk over the nodes of a range in document order, one position (a {@link NodeCursor2}) at a
 * time: a composite node is met at its start and again when it closes (offset at its end), a
 * leaf once at its start. Moving the current position to its end (moveToEnd) skips the children
 * of a composite node. Nodes pushed on the walk are met next, each once at its start, before the
 * walk goes on where it was. The walk needs a first advance before current() has a position.
 */
final class Mark2 {
    private final NodeRange range;
    private final ArrayList<Node2> pushed = new ArrayList<Node2>();
    private NodeCursor2 position;
    private NodeCursor2 current;
    private boolean finished;

    Mark2(NodeRange range) {
        this.range = range;
    }

    /** The position met last, or null before the first advance and after the end. */
    final NodeCursor2 current() {
        return this.current;
    }

    /** Back to before the first position of the range. */
    final void reset() {
        this.position = null;
        this.current = null;
        this.pushed.clear();
        this.finished = false;
    }

    /**
     * Meets node next, before the walk goes on; anchor is the node it stands before in the tree
     * (the walk itself keeps its place).
     */
    final void push(Node2 node, Node2 anchor) {
        if (node != null) {
            this.pushed.add(node);
        }
    }

    /** Meets the nodes next, in their order. */
    final void pushAll(List<Node2> nodes) {
        for (Node2 node : nodes) {
            this.push(node, null);
        }
    }

    /**
     * Moves to the next position: a pushed node first, else the next position of the walk (with
     * enter, into the children of a composite node met at its start; without, straight to its
     * end). Returns false once the range's end has been passed.
     */
    final boolean advance(boolean enter) {
        if (!this.pushed.isEmpty()) {
            this.current = new NodeCursor2(this.pushed.remove(0), 0);
            return true;
        }
        if (this.finished) {
            this.current = null;
            return false;
        }
        if (this.position == null) {
            NodeCursor2 start = this.range.getStartPos();
            this.position = start == null || start.isNull() ? null : firstPosition(start, enter);
        } else if (this.isAtRangeEnd(this.position)) {
            this.position = null;
        } else {
            this.position = step(this.position, enter);
        }
        if (this.position != null && this.isBeforeRangeEnd(this.position)) {
            this.position = null;
        }
        if (this.position == null) {
            this.finished = true;
            this.current = null;
            return false;
        }
        this.current = this.position;
        return true;
    }

    /**
     * Where the walk starts: at the start node, or after it when the range starts past it (a
     * NodeRange whose start excludes its node, such as the code of a field after its start
     * character). A text run is entered at the start's character offset.
     */
    private static NodeCursor2 firstPosition(NodeCursor2 start, boolean enter) {
        Node2 node = start.getNode();
        if (!start.isAtStart() && start.isAtLimit()) {
            NodeCursor2 past = new NodeCursor2(node, 0);
            past.moveToEnd();
            return step(past, enter);
        }
        return new NodeCursor2(node, node.getNodeType() == 21 ? start.getOffset() : 0);
    }

    /**
     * True when pos is the start of the end node and the range ends before that node (a NodeRange
     * whose end excludes its node, such as the code of a field before its separator).
     */
    private boolean isBeforeRangeEnd(NodeCursor2 pos) {
        NodeCursor2 end = this.range.getEndPos();
        if (end == null || end.isNull() || pos.getNode() != end.getNode()) {
            return false;
        }
        return end.isAtStart() && !end.isAtLimit() && pos.isAtStart();
    }

    private boolean isAtRangeEnd(NodeCursor2 pos) {
        NodeCursor2 end = this.range.getEndPos();
        if (end == null || end.isNull() || pos.getNode() != end.getNode()) {
            return false;
        }
        return !pos.getNode().isComposite() || pos.isAtLimit();
    }

    private static NodeCursor2 step(NodeCursor2 pos, boolean enter) {
        Node2 node = pos.getNode();
        if (node.isComposite() && !pos.isAtLimit()) {
            Node2 child = enter ? (Node2) ((ContentNode4<?>) node).getFirstChild() : null;
            if (child != null) {
                return new NodeCursor2(child, 0);
            }
            NodeCursor2 closing = new NodeCursor2(node, 0);
            closing.moveToEnd();
            return closing;
        }
        Node2 next = node.getNextSibling();
        if (next != null) {
            return new NodeCursor2(next, 0);
        }
        Node2 parent = node.getParentNode();
        if (parent == null) {
            return null;
        }
        NodeCursor2 closing = new NodeCursor2(parent, 0);
        closing.moveToEnd();
        return closing;
    }
}
