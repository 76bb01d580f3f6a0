package app.layout2;

import java.util.ArrayList;

/**
 * A node of the layout model tree: the document layout (box type 64), its renderers (1), stories
 * (2), tables (4), rows (8), cells (16) and paragraph boxes (32). The box types are bits, so
 * getComponent can look for several kinds at once. Sibling boxes are doubly linked; a NodeChain
 * keeps the first and last of its child boxes. Layout entities point at the box that lays them
 * out through MessageHandler.getSession.
 */
abstract class CellIterable {
    private CellIterable next;
    private CellIterable previous;
    private NodeChain parent;
    /** The formatting of the box: TextStyle2 for a paragraph, TextProperties2 for a cell, ... */
    private HashableModel properties;
    /** Layout state handed on from box to box when a chain is unlinked. */
    private Object state;
    /** The continuation of this box on the next page or column; made on first use. */
    private CellIterable pairedNode;
    /** The box this one continues, or null for the first part. */
    private CellIterable source;
    /** The layout entity last built for this box. */
    private LayoutEntity target;
    /** Set by invalidate until refresh runs. */
    private boolean dirty;

    /** Where the box starts in document order; set by the document layout that tracks it. */
    private NodeOrder documentPosition;

    CellIterable() {
    }

    /** The kind of box: 1 renderer, 2 story, 4 table, 8 row, 16 cell, 32 paragraph, 64 document. */
    abstract int getBoxType();

    /** Same as {@link #getBoxType()}. */
    final int getKind() {
        return getBoxType();
    }

    /** Same as {@link #getBoxType()}. */
    final int getLayoutType() {
        return getBoxType();
    }

    // ---- siblings ----------------------------------------------------------------------------

    final CellIterable getNext() {
        return this.next;
    }

    final void setNext(CellIterable value) {
        this.next = value;
    }

    final CellIterable getPrevious() {
        return this.previous;
    }

    final void setPrevious(CellIterable value) {
        this.previous = value;
    }

    /** Same as {@link #getNext()}. */
    final CellIterable getNextSibling() {
        return this.next;
    }

    /** Same as {@link #getPrevious()}. */
    final CellIterable getPreviousSibling() {
        return this.previous;
    }

    /** Same as {@link #getNext()}. */
    final CellIterable getNextNode() {
        return this.next;
    }

    /** Same as {@link #getPrevious()}. */
    final CellIterable getPreviousNode() {
        return this.previous;
    }

    /** Same as {@link #getNext()}: the next cell of a row. */
    final CellIterable getNextCell() {
        return this.next;
    }

    final NodeOrder getDocumentPosition() {
        return this.documentPosition;
    }

    final void setDocumentPosition(NodeOrder value) {
        this.documentPosition = value;
    }

    // ---- ancestors ---------------------------------------------------------------------------

    /** The chain this box is a child of, or null for a detached box or the document. */
    NodeChain getContainer() {
        return this.parent;
    }

    final void setParent(NodeChain value) {
        this.parent = value;
    }

    /** Same as {@link #getContainer()}. */
    final NodeChain getParent() {
        return this.parent;
    }

    /** Same as {@link #getContainer()}. */
    final CellIterable getParentNode() {
        return this.parent;
    }

    /**
     * Whether every tagged span of this container is a line break edge, inline-like ones too
     * (KinsokuRules.isBreakEdge); off unless set.
     */
    private boolean allSpansBreakEdges;

    boolean isFlagSet() {
        return allSpansBreakEdges;
    }

    /** Same as {@link #getContainer()}. */
    final CellIterable getSession() {
        return this.parent;
    }

    /** Same as {@link #getContainer()}. */
    final CellIterable getParentSession() {
        return this.parent;
    }

    /** The nearest ancestor of the same box type: the row around the table of a row, etc. */
    final CellIterable getParentLayout() {
        for (CellIterable c = this.parent; c != null; c = c.getSession()) {
            if (c.getBoxType() == getBoxType())
                return c;
        }
        return null;
    }

    /** This box or its nearest ancestor whose box type is one of the bits of the mask. */
    final CellIterable getComponent(int typeMask) {
        for (CellIterable c = this; c != null; c = c.getSession()) {
            if ((c.getBoxType() & typeMask) != 0)
                return c;
        }
        return null;
    }

    /** The renderer this box belongs to: itself for a renderer, null for the document. */
    ContainerRenderer owner() {
        for (CellIterable c = this; c != null; c = c.getSession()) {
            if (c instanceof ContainerRenderer)
                return (ContainerRenderer) c;
        }
        return null;
    }

    /** Same as {@link #owner()}. */
    final ContainerRenderer getParentHandler() {
        return owner();
    }

    /** Same as {@link #owner()}: the renderer a story belongs to. */
    final ContainerRenderer getRootContainer() {
        return owner();
    }

    /** This box itself, typed by the subclasses. */
    CellIterable self() {
        return this;
    }

    /** The story (box type 2) this box is part of: itself for a story; null above the stories. */
    final AbstractStory getStory() {
        return (AbstractStory) getComponent(2);
    }

    /** Whether this box lies inside a table cell (a box of type 16 above it). */
    final boolean isNested() {
        return this.parent != null && this.parent.getComponent(16) != null;
    }

    /**
     * The document layout at the top of the tree. A box tree whose top is a layout part (a
     * ContainerRenderer: the main text, a header, a text box) asks that part, which knows the
     * layout it belongs to without being its child.
     */
    DocumentLayout getDocumentLayout() {
        CellIterable c = this;
        while (c.getSession() != null)
            c = c.getSession();
        if (c instanceof DocumentLayout)
            return (DocumentLayout) c;
        return c != this ? c.getDocumentLayout() : null;
    }

    /** Same as {@link #getDocumentLayout()}. */
    final DocumentLayout getRoot() {
        return getDocumentLayout();
    }

    /** The document settings (protection, read-only) of the document this layout shows. */
    final DocumentSettings4 getDocumentState() {
        return getRoot().getDocumentNode().getRangeSet();
    }

    /** The settings the whole layout runs with: the style data of the document's text part. */
    final StyleData getStyleData() {
        return (StyleData) getRoot().textPart().getProperties();
    }

    /** The modes of the layout this model box belongs to, or null outside a layout. */
    final LayoutFlowContext getLayoutContext() {
        return getRoot() == null ? null : getRoot().getFlowContext();
    }

    SourceData getDocumentTarget() {
        return getRoot().getDocumentTarget();
    }

    void sendEvent(SourceData data) {
        getRoot().sendEvent(data);
    }

    /** Passes an asynchronous layout request up to the renderer that queues it. */
    void sendAsync(Object argument, SpanHolder range) {
        if (this.parent == null)
            throw new IllegalStateException("No renderer above this box.");
        this.parent.sendAsync(argument, range);
    }

    /** Same as {@link #sendAsync(Object, SpanHolder)}. */
    final void dispatch(Object argument, SpanHolder range) {
        sendAsync(argument, range);
    }

    // ---- formatting and state ----------------------------------------------------------------

    HashableModel getProperties() {
        return this.properties;
    }

    /** Same as {@link #getProperties()}. */
    HashableModel getStyle() {
        return this.properties;
    }

    void applyStyle(HashableModel value) {
        this.properties = value;
    }

    /** Same as {@link #applyStyle(HashableModel)}. */
    void setModel(HashableModel value) {
        applyStyle(value);
    }

    /** Same as {@link #applyStyle(HashableModel)}. */
    final void setProperties(HashableModel value) {
        applyStyle(value);
    }

    final Object getState() {
        return this.state;
    }

    final void setState(Object value) {
        this.state = value;
    }

    final LayoutEntity getTarget() {
        return this.target;
    }

    final void setTarget(LayoutEntity value) {
        this.target = value;
    }

    final CellIterable getSource() {
        return this.source;
    }

    final void setSource(CellIterable value) {
        this.source = value;
    }

    /** The continuation box of this one, made by copyBox on first use. */
    final CellIterable getPairedNode() {
        if (this.pairedNode == null) {
            this.pairedNode = copyBox();
            this.pairedNode.setSource(this);
        }
        return this.pairedNode;
    }

    boolean isDirty() {
        return this.dirty;
    }

    /** Marks the box for a new layout pass; refresh clears the mark. */
    void markDirty() {
        this.dirty = true;
    }

    void invalidate() {
        this.dirty = true;
    }

    void refresh() {
        this.dirty = false;
    }

    void update() {
        invalidate();
        refresh();
    }

    /** Drops the layout built for this box, so that the next pass builds it again. */
    void onReset() {
        this.target = null;
        this.state = null;
        invalidate();
    }

    /** Lets go of the continuation boxes made for this one. */
    void releaseAll() {
        this.pairedNode = null;
    }

    // ---- children ----------------------------------------------------------------------------

    /** A copy of this box with the same formatting and no children or links. */
    CellIterable copyBox() {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " cannot be copied.");
    }

    /** The first layout entity of this box; null for a box that lays out nothing itself. */
    LayoutEntity getFirstChild() {
        return null;
    }

    /** The last layout entity of this box; null for a box that lays out nothing itself. */
    LayoutEntity getLastChild() {
        return null;
    }

    void setFirstChild(LayoutEntity value) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " holds no layout entities.");
    }

    void setLastChild(LayoutEntity value) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " holds no layout entities.");
    }

    /** The header story laid out with this box; only stories have one. */
    LayoutEntity getHeaderStory() {
        return null;
    }

    void setHeaderStory(LayoutEntity value) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " has no header story.");
    }

    /** The footer story laid out with this box; only stories have one. */
    LayoutEntity getFooterStory() {
        return null;
    }

    void setFooterStory(LayoutEntity value) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " has no footer story.");
    }

    /** The layout entity of this box that takes the given node; boxes above decide by default. */
    CompositeLayoutEntity layoutNode(LayoutEntity node) {
        if (this.parent == null)
            throw new IllegalStateException("No box above takes the node.");
        return this.parent.layoutNode(node);
    }

    /** Takes a layout entity out of this box: the ends move past it and it loses its box. */
    void removeNode(LayoutEntity node) {
        if (getFirstChild() == node)
            setFirstChild(node.getNextNode() != null && node.getNextNode().getSession() == this ? node.getNextNode() : null);
        if (getLastChild() == node)
            setLastChild(node.getPreviousNode() != null && node.getPreviousNode().getSession() == this ? node.getPreviousNode() : null);
        node.setSession(null);
    }

    /** Same as {@link #removeNode(LayoutEntity)}. */
    final void detachNode(LayoutEntity node) {
        removeNode(node);
    }

    /**
     * Registers the copy made of a layout entity when it was split: the copy goes into this box
     * right after the original (or after the given previous node).
     */
    void attachCopy(LayoutEntity original, LayoutEntity previousNode, CompositeLayoutEntity copy, boolean after) {
        copy.setSession(this);
        onChildAdded(copy);
        LayoutEntity anchor = after ? original : previousNode;
        if (anchor != null && getLastChild() == anchor)
            setLastChild(copy);
        if (!after && getFirstChild() == original)
            setFirstChild(copy);
    }

    /** Runs when a layout entity was added to this box; boxes that track their entities override it. */
    void onChildAdded(LayoutEntity node) {
    }

    /** The boxes from the given one (or the first child) to the end of the chain. */
    ArrayList<CellIterable> collectFrom(CellIterable from) {
        ArrayList<CellIterable> list = new ArrayList<>();
        for (CellIterable c = from; c != null; c = c.getNext())
            list.add(c);
        return list;
    }

    void removeChild(CellIterable child) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " has no child boxes.");
    }

    void insertBetween(CellIterable previousItem, CellIterable nextItem, CellIterable newItem) {
        throw new UnsupportedOperationException("A box of type " + getBoxType() + " has no child boxes.");
    }

    /** Moves this box right behind the given box, into that box's chain. */
    void attachTo(CellIterable newPrevious) {
        if (this.parent != null)
            this.parent.removeChild(this);
        newPrevious.getContainer().insertBetween(newPrevious, null, this);
    }

    /** Takes this box out of its chain. */
    void unlink() {
        if (this.parent != null)
            this.parent.removeChild(this);
    }

    /** Whether the box lays out nothing. */
    boolean isEmpty() {
        return getFirstChild() == null;
    }

    /** Merges the following box into this one where the kind of box allows it; the others keep it. */
    void collapseTree() {
    }

    /** Puts the box's layout entities back in order after a layout pass; a box that holds none has nothing to do. */
    void finishLayout() {
    }

    /** Runs when the last child box was removed: an empty chain leaves its own chain. */
    void onEmptied() {
        unlink();
    }
}
