package app.layout2;

/**
 * Steps through every node of a range in document order, containers before their content and
 * the content of every container, from the range's start node to its end node (the end node's
 * own content is not entered). start() places the scanner before the first node; each advance()
 * moves to the next node and returns false once the range is over.
 */
abstract class RangeScanner {
    private final NodeRange range;
    private Node2 current;
    private boolean started;
    private boolean finished;

    RangeScanner(NodeRange range) {
        this.range = range;
    }

    final NodeRange getRange() {
        return this.range;
    }

    /** Places the scanner before the start node; an invalid range yields no node. */
    final void start() {
        this.current = null;
        this.started = false;
        this.finished = this.range.isInvalid() || this.range.getEndPos().getNode() == null;
    }

    /** The node the scanner stands on; null before the first advance and after the last. */
    final Node2 current() {
        return this.current;
    }

    /** Moves to the next node of the range; false when there is none. */
    final boolean advance() {
        if (this.finished) {
            this.current = null;
            return false;
        }
        Node2 end = this.range.getEndPos().getNode();
        if (!this.started) {
            this.started = true;
            this.current = this.range.getStartPos().getNode();
        } else if (this.current == end) {
            this.current = null;
        } else {
            this.current = next(this.current);
        }
        if (this.current == null) {
            this.finished = true;
            return false;
        }
        return true;
    }

    /** The node after node in document order: its first child, else the next sibling up the tree. */
    private static Node2 next(Node2 node) {
        if (node.isComposite()) {
            Node2 child = ((ContentNode4<?>) node).getFirstChild();
            if (child != null) {
                return child;
            }
        }
        for (Node2 n = node; n != null; n = n.getParentNode()) {
            Node2 sibling = n.getNextSibling();
            if (sibling != null) {
                return sibling;
            }
        }
        return null;
    }
}
