/*
 * Keeps each node's children as a doubly linked sibling list: a node holds its parent, its
 * previous and next sibling, and the first and last child of its own list. insertAfter and detach
 * splice nodes in and out through replaceLink, which rewrites either the parent's end slot or a
 * neighbour's link, depending on whether the node sits at that end. The boolean argument picks the
 * direction, true meaning toward the last child. Iteration walks the children from the first child
 * along the next-sibling links, and clearAll uses it to finish and clear the whole subtree.
 */
package app.layout2;

import java.util.Iterator;

abstract class BinaryTreeNode implements Iterable<LayoutBox6> {
    private BinaryTreeNode parent;
    private LayoutBox6 prev;
    /**
     * Next sibling despite the name; getNeighbor(true), getLast and the iterator all follow it,
     * while prev holds the previous sibling.
     */
    private LayoutBox6 last;
    /**
     * first and lastAlt are this node's own first and last child, returned by getEndpoint(false)
     * and getEndpoint(true).
     */
    private LayoutBox6 first;
    private LayoutBox6 lastAlt;

    /**
     * Does nothing without a parent. The two replaceLink calls join the previous and next sibling
     * to each other, or move the parent's first or last slot past the node when it sits at an end;
     * a lone child leaves both slots null.
     */
    protected static void detach(LayoutBox6 node) {
        if (((BinaryTreeNode) node).parent == null) {
            return;
        }
        node.finish();
        node.replaceLink(false, ((BinaryTreeNode) node).last);
        node.replaceLink(true, ((BinaryTreeNode) node).prev);
        ((BinaryTreeNode) node).parent = null;
    }

    private LayoutBox6 getEndpoint(boolean first) {
        if (first) {
            return lastAlt;
        } else {
            return this.first;
        }
    }

    private void setEndpoint(boolean last, LayoutBox6 box) {
        if (last) {
            lastAlt = box;
        } else {
            this.first = box;
        }
    }

    /**
     * With target null, old becomes the last child (first true) or the first child (false), so the
     * node is appended or prepended; an empty list makes it both first and last child. replaceLink
     * must run while old still has its original neighbour, which node then copies before old is
     * pointed at node.
     */
    protected static void insertAfter(BinaryTreeNode parent, LayoutBox6 target, LayoutBox6 node, boolean first) {
        LayoutBox6 old = target;

        if (old == null) {
            old = parent.getEndpoint(first);
        }

        if (old == null) {
            parent.first = node;
            parent.lastAlt = node;
        } else {
            old.replaceLink(first, node);
            node.setNeighbor(first, old.getNeighbor(first));
            node.setNeighbor(!first, old);
            old.setNeighbor(first, node);
        }

        ((BinaryTreeNode) node).parent = parent;
    }

    final boolean hasFirst() {
        return first != null;
    }

    final LayoutBox6 getNeighbor(boolean last) {
        if (last) {
            return this.last;
        } else {
            return prev;
        }
    }

    final void setNeighbor(boolean last, LayoutBox6 box) {
        if (last) {
            this.last = box;
        } else {
            prev = box;
        }
    }

    @Override
    public Iterator<LayoutBox6> iterator() {
        return new NodeIterator(this);
    }

    /**
     * If this node is the parent's endpoint on that side, the parent's slot takes box; otherwise
     * the neighbour on that side has its opposite link set to box. parent must be non-null here.
     */
    final void replaceLink(boolean last, LayoutBox6 box) {
        if ((Object) this == parent.getEndpoint(last)) {
            parent.setEndpoint(last, box);
        } else {
            getNeighbor(last).setNeighbor(!last, box);
        }
    }

    final LayoutBox6 getFirst() {
        return first;
    }

    final LayoutBox6 getLast() {
        return last;
    }

    final BinaryTreeNode getParent() {
        return parent;
    }

    /**
     * Finishes and clears every child's subtree recursively; the children themselves stay linked
     * to this node.
     */
    final void clearAll() {
        for (LayoutBox6 node : this) {
            node.finish();
            node.clearAll();
        }
    }

    /**
     * hasNext advances the cursor itself, so each next must follow exactly one hasNext, as a
     * for-each loop does; a second hasNext skips a child, and next before any hasNext throws
     * IllegalStateException.
     */
    private static final class NodeIterator implements Iterator {
        private BinaryTreeNode root;
        private LayoutBox6 current;

        NodeIterator(BinaryTreeNode root) {
            this.root = root;
        }

        private LayoutBox6 current() {
            if (this.current == null) {
                throw new IllegalStateException();
            } else {
                return current;
            }
        }

        @Override
        public final boolean hasNext() {
            LayoutBox6 value;

            if (current == null) {
                value = root.getFirst();
            } else {
                value = current.getLast();
            }

            current = value;
            return value != null;
        }

        @Override
        public final Object next() {
            return current();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
