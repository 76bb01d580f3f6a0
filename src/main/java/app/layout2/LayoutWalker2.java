package app.layout2;

/**
 * Walks the nodes of a range in document order, from the range's start node to its end node, and
 * tells the subclass how each node stands to the range. The hooks do nothing unless overridden:
 * <ul>
 * <li>onAdvance: a composite node that holds the end of the range is entered; its children
 * follow.</li>
 * <li>onIntersect: a composite node that holds the start of the range is left, once the walk has
 * passed its last child.</li>
 * <li>onEnclosed: a composite node lies wholly inside the range; its children are not visited. By
 * default it is passed on to onRetreat.</li>
 * <li>onLeaf: a leaf inside the range. By default it is passed on to onSkip.</li>
 * <li>onBoundary: kind 5 after a node is entered, kind 4 after a node is left.</li>
 * <li>isExcluded: a node for which it returns true is passed over with its content.</li>
 * </ul>
 * A hook may call stop to end the walk.
 */
abstract class LayoutWalker2 {
    private final NodeRange range;
    private Node2 current;
    private boolean stopped;

    LayoutWalker2(NodeRange range) {
        this.range = range;
    }

    final NodeRange getRange() {
        return this.range;
    }

    /** The node the walk stands on; null outside runLoop. */
    final Node2 getCurrentNode() {
        return this.current;
    }

    /** Same as {@link #getCurrentNode()}. */
    final Node2 current() {
        return this.current;
    }

    /** Ends the walk after the hook that calls it. */
    final void stop() {
        this.stopped = true;
    }

    /** Walks the range once, calling the hooks. An invalid range is not walked. */
    final void runLoop() {
        this.stopped = false;
        if (this.range.isInvalid()) {
            return;
        }
        Node2 end = this.range.getEndPos().getNode();
        Node2 node = this.range.getStartPos().getNode();
        if (end == null) {
            return;
        }
        while (node != null && !this.stopped) {
            if (!isExcluded(node)) {
                this.current = node;
                if (node != end && node.isComposite() && end.isDescendantOf(node)) {
                    onAdvance();
                    if (this.stopped) {
                        break;
                    }
                    onBoundary(5);
                    Node2 child = ((ContentNode4<?>) node).getFirstChild();
                    if (child != null) {
                        node = child;
                        continue;
                    }
                } else if (node.isComposite()) {
                    onEnclosed();
                } else {
                    onLeaf();
                }
            }
            if (this.stopped || node == end) {
                break;
            }
            node = nextNode(node, end);
        }
        this.current = null;
    }

    /**
     * The node after node in document order, leaving the containers that end on the way. Null
     * when the walk is over.
     */
    private Node2 nextNode(Node2 node, Node2 end) {
        Node2 n = node;
        while (true) {
            Node2 sibling = n.getNextSibling();
            if (sibling != null) {
                return sibling;
            }
            n = n.getParentNode();
            if (n == null) {
                return null;
            }
            this.current = n;
            onIntersect();
            if (this.stopped) {
                return null;
            }
            onBoundary(4);
            if (n == end || this.stopped) {
                return null;
            }
        }
    }

    protected void onAdvance() {
    }

    protected void onIntersect() {
    }

    protected void onEnclosed() {
        onRetreat();
    }

    protected void onLeaf() {
        onSkip();
    }

    protected void onRetreat() {
    }

    protected void onSkip() {
    }

    protected void onBoundary(int kind) {
    }

    protected boolean isExcluded(Node2 node) {
        return false;
    }
}
