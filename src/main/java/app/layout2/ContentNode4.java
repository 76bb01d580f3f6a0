package app.layout2;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Base of the nodes that hold child nodes. The children form a doubly linked list through the
 * sibling links of each child; this node keeps only the two ends. Every insert and remove is
 * reported to the owner document, which counts it as a change (live node collections rely on
 * that count) and passes it on to its listeners.
 */
public abstract class ContentNode4<T extends Node2> extends Node2 implements Iterable<T> {

    private Node2 firstChild;
    private Node2 lastChild;
    /** The boundary marker that opens this container's range; none unless one is attached. */
    private Node2 leadingMarker;
    /** The boundary marker that closes this container's range; none unless one is attached. */
    private Node2 trailingMarker;

    protected ContentNode4() {
    }

    protected ContentNode4(DocumentNode2 document) {
        super(document);
    }

    /**
     * Whether the node may be inserted as a child of this node.
     */
    abstract boolean canInsertChild(Node2 node);

    /**
     * Called before the children are visited. Returns the visitor action: 0 continue, 1 skip the
     * children, 2 stop.
     */
    abstract int visitStart(NodeVisitor9 visitor);

    /**
     * Called after the children are visited. Returns the visitor action.
     */
    abstract int visitEnd(NodeVisitor9 visitor);

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * A container of inline content only, where a cursor stands and an edge walk stops even when
     * it is empty: a paragraph (node type 8) or a node of type 35 or 27, the same set
     * DocumentStateMachine treats as terminal containers.
     */
    final boolean isTerminal() {
        int nodeType = getNodeType();
        return nodeType == 8 || nodeType == 35 || nodeType == 27;
    }

    @SuppressWarnings("unchecked")
    public T getFirstChild() {
        return (T) this.firstChild;
    }

    @SuppressWarnings("unchecked")
    public T getLastChild() {
        return (T) this.lastChild;
    }

    /**
     * The first child in flow order: wrapper children are looked into rather than returned. With
     * compositeOnly only a composite node counts. Null when there is none.
     */
    final Node2 getFirstInFlow(boolean compositeOnly) {
        return NodeUtils2.findStartNode(this.firstChild, compositeOnly);
    }

    /**
     * The last child in flow order, looking into wrapper children from their end.
     */
    final Node2 getLastInFlow(boolean compositeOnly) {
        return NodeUtils2.findEndNode(this.lastChild, compositeOnly);
    }

    public boolean hasChildNodes() {
        return this.firstChild != null;
    }

    /**
     * The number of direct children.
     */
    public int getCount() {
        int count = 0;
        for (Node2 child = this.firstChild; child != null; child = child.getNextSibling()) {
            ++count;
        }

        return count;
    }

    /**
     * Position of the node among the direct children, or -1 when it is not one of them.
     */
    public int indexOf(Node2 child) {
        int index = 0;
        for (Node2 node = this.firstChild; node != null; node = node.getNextSibling()) {
            if (node == child) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * A live collection of the direct children.
     */
    public NodeCollection<T> getChildNodes() {
        return new NodeCollection<T>(this, 0, false);
    }

    /**
     * A live collection of the children of the given node type (0 for any); deep takes in all
     * descendants, not only the direct children.
     */
    public NodeCollection getChildNodes(int nodeType, boolean deep) {
        return new NodeCollection(this, nodeType, deep);
    }

    /** The descendants of any of the given node types, in document order. */
    public NodeCollection findMatching(int[] kinds) {
        return new NodeCollection(this, kinds, true);
    }

    /**
     * The index-th node of the type; a negative index counts from the end. Returns null when there
     * is no such node.
     */
    public Node2 getChild(int nodeType, int index, boolean deep) {
        return new NodeCollection(this, nodeType, deep).nodeAt(index);
    }

    public <N extends Node2> N appendChild(N newChild) {
        return this.insertAfter(newChild, this.lastChild);
    }

    public <N extends Node2> N prependChild(N newChild) {
        return this.insertBefore(newChild, this.firstChild);
    }

    /**
     * Inserts newChild right after refChild; a null refChild puts it first. A node that already
     * has a parent is removed from there first.
     */
    public <N extends Node2> N insertAfter(N newChild, Node2 refChild) {
        this.checkInsert(newChild, refChild);
        if (newChild == refChild) {
            return newChild;
        }

        return this.link(newChild, refChild, true);
    }

    /**
     * Inserts newChild right before refChild; a null refChild puts it last.
     */
    public <N extends Node2> N insertBefore(N newChild, Node2 refChild) {
        this.checkInsert(newChild, refChild);
        if (newChild == refChild) {
            return newChild;
        }

        return this.link(newChild, refChild, false);
    }

    /**
     * Inserts newChild before refChild when before is set, else after it; a null refChild means
     * the end or the start as for insertBefore and insertAfter.
     */
    final Node2 insertChild(Node2 newChild, Node2 refChild, boolean before) {
        return before ? this.insertBefore(newChild, refChild) : this.insertAfter(newChild, refChild);
    }

    /**
     * Moves first and the siblings after it, up to but not including end (null: to the last
     * sibling), into this node before refChild (null: at the end), keeping their order.
     */
    final void insertNodes(Node2 first, Node2 end, Node2 refChild) {
        Node2 node = first;
        while (node != null && node != end) {
            Node2 next = node.getNextSibling();
            this.insertBefore(node, refChild);
            node = next;
        }
    }

    /**
     * Moves first and the siblings after it, up to but not including end (null: to the last
     * sibling), into this node after refChild (null: at the start), keeping their order.
     */
    final void insertNodesBetween(Node2 first, Node2 end, Node2 refChild) {
        Node2 node = first;
        Node2 previous = refChild;
        while (node != null && node != end) {
            Node2 next = node.getNextSibling();
            previous = this.insertAfter(node, previous);
            node = next;
        }
    }

    public <N extends Node2> N removeChild(N oldChild) {
        Objects.requireNonNull(oldChild, "oldChild");
        if (oldChild.getParentNode() != this) {
            throw new IllegalArgumentException("The node to be removed is not a child of this node.");
        }

        DocumentNode2 document = this.getDocument();
        NodeQuad change = document != null ? document.createNodeChange(oldChild, this, null, 1) : null;
        if (change != null) {
            document.undoNodeChange(change);
        }

        Node2 previous = oldChild.getPreviousSibling();
        Node2 next = oldChild.getNextSibling();
        if (previous != null) {
            previous.setNextSiblingField(next);
        } else {
            this.firstChild = next;
        }

        if (next != null) {
            next.setPreviousSiblingField(previous);
        } else {
            this.lastChild = previous;
        }

        oldChild.setPreviousSiblingField(null);
        oldChild.setNextSiblingField(null);
        oldChild.setParentNode(null);
        if (change != null) {
            document.trackNodeChange(change);
        }

        return oldChild;
    }

    /** The marker that opens this container's range, or null (see NodeUtils2.fixupSiblingLinks). */
    final Node2 getLeadingMarker() {
        return leadingMarker;
    }

    /** The marker that closes this container's range, or null. */
    final Node2 getTrailingMarker() {
        return trailingMarker;
    }

    /**
     * Completes a merge: the children of source, a container about to be removed, were just moved
     * into this one before ref (null: at the end). This container takes over the range markers of
     * source that it lacks -- the leading one, and the trailing one when the moved content now ends
     * this container -- and the inline nodes on both sides of the seam are linked again, as no
     * container boundary separates them any more. previous is the node that stood before source;
     * it is only read to tell whether source directly followed this container.
     */
    final void mergeContent(Node2 previous, ContentNode4 source, Node2 ref) {
        if (source != null && source != this) {
            if (leadingMarker == null && previous == this) {
                leadingMarker = source.leadingMarker;
            }
            if (ref == null && source.trailingMarker != null) {
                trailingMarker = source.trailingMarker;
            }
            source.leadingMarker = null;
            source.trailingMarker = null;
        }
        Node2 seam = ref != null ? ref : getLastChild();
        if (seam != null) {
            NodeUtils2.fixupSiblingLinks(seam, false);
        }
    }

    public void removeAllChildren() {
        while (this.lastChild != null) {
            this.removeChild(this.lastChild);
        }
    }

    /**
     * Visits this node, then each child, then the end of this node. Returns false when the
     * visitor asked to stop.
     */
    protected final boolean acceptChildren(NodeVisitor9 visitor) {
        int action = this.visitStart(visitor);
        if (action == 2) {
            return false;
        }

        if (action == 0) {
            Node2 child = this.firstChild;
            while (child != null) {
                // Read the next sibling first, so the visitor may remove the current child.
                Node2 next = child.getNextSibling();
                if (!child.accept(visitor)) {
                    return false;
                }

                child = next;
            }
        }

        return isContinueAction(this.visitEnd(visitor));
    }

    /**
     * The text of all children in order.
     */
    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        for (Node2 child = this.firstChild; child != null; child = child.getNextSibling()) {
            child.appendText(builder);
        }

        return builder.toString();
    }

    /**
     * A shallow copy has no children; a deep copy gets a copy of each child, in order.
     */
    @Override
    Node2 copyNode(boolean deep, PairVisitor visitor) {
        ContentNode4<?> copy = (ContentNode4<?>) super.copyNode(deep, visitor);
        copy.firstChild = null;
        copy.lastChild = null;
        if (deep) {
            for (Node2 child = this.firstChild; child != null; child = child.getNextSibling()) {
                Node2 childCopy = child.copyNode(true, visitor);
                childCopy.setParentNode(copy);
                childCopy.setPreviousSiblingField(copy.lastChild);
                if (copy.lastChild != null) {
                    copy.lastChild.setNextSiblingField(childCopy);
                } else {
                    copy.firstChild = childCopy;
                }

                copy.lastChild = childCopy;
            }
        }

        return copy;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private Node2 next = ContentNode4.this.firstChild;

            @Override
            public boolean hasNext() {
                return this.next != null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T next() {
                if (this.next == null) {
                    throw new NoSuchElementException();
                }

                Node2 current = this.next;
                this.next = current.getNextSibling();
                return (T) current;
            }
        };
    }

    private void checkInsert(Node2 newChild, Node2 refChild) {
        Objects.requireNonNull(newChild, "newChild");
        if (!this.canInsertChild(newChild)) {
            throw new IllegalArgumentException("Cannot insert a node of this type at this location.");
        }

        if (newChild.getDocument() != this.getDocument()) {
            throw new IllegalArgumentException(
                    "The newChild was created from a different document than the one that created this node.");
        }

        if (refChild != null && refChild.getParentNode() != this) {
            throw new IllegalArgumentException("The reference node is not a child of this node.");
        }

        if (newChild == this || (newChild.isComposite() && this.isDescendantOf(newChild))) {
            throw new IllegalArgumentException("The newChild is an ancestor of this node.");
        }
    }

    /**
     * Puts newChild after (or before) refChild. The node is taken out of its old place first, so
     * the neighbours are read only once it is out.
     */
    private <N extends Node2> N link(N newChild, Node2 refChild, boolean after) {
        ContentNode4 oldParent = newChild.getParentNode();
        if (oldParent != null) {
            oldParent.removeChild(newChild);
        }

        Node2 previous;
        Node2 next;
        if (after) {
            previous = refChild;
            next = refChild != null ? refChild.getNextSibling() : this.firstChild;
        } else {
            previous = refChild != null ? refChild.getPreviousSibling() : this.lastChild;
            next = refChild;
        }

        DocumentNode2 document = this.getDocument();
        NodeQuad change = document != null ? document.createNodeChange(newChild, oldParent, this, 0) : null;
        if (change != null) {
            document.undoNodeChange(change);
        }

        newChild.setParentNode(this);
        newChild.setPreviousSiblingField(previous);
        newChild.setNextSiblingField(next);
        if (previous != null) {
            previous.setNextSiblingField(newChild);
        } else {
            this.firstChild = newChild;
        }

        if (next != null) {
            next.setPreviousSiblingField(newChild);
        } else {
            this.lastChild = newChild;
        }

        if (change != null) {
            document.trackNodeChange(change);
        }

        return newChild;
    }

    /**
     * Takes a drawing part read for this container in its own way. Returns false when the part is
     * left to the import context, which attaches it as a block.
     */
    interface PartHandler {
        boolean handle(ChartPart part);
    }

    /** By default no part is claimed, so every part is attached as a block. */
    private PartHandler partHandler = part -> false;

    final PartHandler getHandler() {
        return this.partHandler;
    }
}
