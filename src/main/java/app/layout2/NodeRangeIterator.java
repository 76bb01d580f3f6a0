package app.layout2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The nodes of a range in document order, from its start node to its end node: composite nodes
 * before their children. The content of the end node is included when the end cursor stands at
 * the node's end. An invalid range has no nodes.
 */
final class NodeRangeIterator implements Iterator<Node2> {
    private final Node2 end;
    private final boolean endContentIncluded;
    private Node2 next;

    NodeRangeIterator(NodeRange range) {
        if (range.isInvalid()) {
            this.end = null;
            this.endContentIncluded = false;
            this.next = null;
        } else {
            this.end = range.getEndPos().getNode();
            this.endContentIncluded = range.getEndPos().isClosing();
            this.next = range.getStartPos().getNode();
        }
    }

    @Override
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override
    public final Node2 next() {
        if (this.next == null) {
            throw new NoSuchElementException();
        }
        Node2 node = this.next;
        this.next = following(node);
        return node;
    }

    /** The node after node in document order, or null once the end node is passed. */
    private Node2 following(Node2 node) {
        if (node.isComposite() && (node != this.end || this.endContentIncluded)) {
            Node2 child = ((ContentNode4<?>) node).getFirstChild();
            if (child != null) {
                return child;
            }
        }
        for (Node2 n = node; n != null; n = n.getParentNode()) {
            // Leaving the end node, or a container of it (a range whose end comes before its
            // start), ends the walk.
            if (n == this.end || (n != node && this.end.isDescendantOf(n))) {
                return null;
            }
            Node2 sibling = n.getNextSibling();
            if (sibling != null) {
                return sibling;
            }
        }
        return null;
    }
}
