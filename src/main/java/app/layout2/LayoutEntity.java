package app.layout2;

import app.core.Casts;
import app.core.Document;
import app.core.LongOps;
import app.core.PointPacker;

abstract class LayoutEntity extends MessageHandler implements Cloneable {

    private CompositeLayoutEntity parent;
    private NodeHolder parentWrapper;
    private LayoutEntity previousNode;
    private LayoutEntity nextNode;
    protected int x;
    protected int y;
    private int span = Integer.MIN_VALUE;
    private int alpha = 255;
    private boolean continuous;
    private boolean flowing;

    LayoutEntity() {
        x = Integer.MIN_VALUE;
        y = Integer.MIN_VALUE;

    }

    static void hide(LayoutEntity node) {
        updateVisibility(node, false);
    }

    static void show(LayoutEntity node) {
        updateVisibility(node, true);
    }

    static void clearApsRecursively(LayoutEntity root) {
        if (root == null) {
            return;
        }
        root.setAps(null);
        CompositeLayoutEntity current = Casts.cast(root, CompositeLayoutEntity.class);
        if (current != null) {
            for (LayoutEntity j = current.getLastChild(); j != null; j = j.getPreviousSibling()) {
                clearApsRecursively(j);
            }
        }
    }

    /**
     * Clones this object and casts it to Object.
     */
    private Object cloneNode() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void updateVisibility(LayoutEntity node, boolean enableElement) {
        if (node == null || !node.isAttached()) {
            return;
        }
        MessageHandler.notifyHandler(node, enableElement ? 8 : 9);
    }

    private static void updateOffsets(LayoutEntity startNode, boolean updateHeight) {
        if (startNode.getX() != Integer.MIN_VALUE && startNode.getY() != Integer.MIN_VALUE) {
            return;
        }
        ContextualNode contextRoot = Casts.cast(startNode.getAncestorWithFlag(2048), ContextualNode.class);
        if (contextRoot != null) {
            computeOffsetTo(contextRoot, 1, updateHeight, false);
        }
    }

    static long computeOffsetTo(LayoutEntity endNode, int targetfrom, boolean updateHeight, boolean fetchOffsetNoContext2FromRoot) {
        int deltaX = 0;
        int deltaY = 0;
        LayoutEntity j;
        for (j = endNode; j != null && (j.getNodeType() & targetfrom) == 0;) {
            if (fetchOffsetNoContext2FromRoot) {
                updateOffsets(j, updateHeight);
            }
            LayoutBox2 lvalStyleInfo = null;
            ChartItem current = j instanceof ChartItem ? (ChartItem) j : null;
            if (current != null) {
                lvalStyleInfo = current.getStyleInfoRef();
            }
            if (lvalStyleInfo != null && lvalStyleInfo.hasInnerShape()) {
                long boxOffset = lvalStyleInfo.getInnerShapeNoCreate().getKey();
                int xOffset = (int) boxOffset;
                int yOffset = (int) (boxOffset >> 32);
                deltaX += xOffset;
                deltaY += yOffset;

                if (!lvalStyleInfo.isInContainer()) {
                    long parentBoxOffset = j.getParent().getOffset();
                    int xOffsetParent = (int) parentBoxOffset;
                    int yOffsetParent = (int) (parentBoxOffset >> 32);
                    deltaX -= xOffsetParent;
                    deltaY -= yOffsetParent;
                }
            }
            if (updateHeight) {
                ChartItem currentBox = Casts.cast(j, ChartItem.class);
                if (currentBox != null && currentBox.getPosition() != 0) {
                    deltaY += currentBox.getPosition();
                }
            }
            if (j.getParent() == null && j.getNodeType() == 2048 && targetfrom == 1) {
                ContextualNode o = (ContextualNode) j;
                LayoutNode6 currentLayoutContext2 = o.getContext2();
                // A text box inside a text box: go on from the column of the outer text box, the
                // shape whose story (kind 5) holds the inner one.
                while (currentLayoutContext2.getRenderer().getLayoutKind() == 5) {
                    o = ((FieldRangeSync) currentLayoutContext2.getRenderer()).getSourceRange().getColumnHolder();
                    currentLayoutContext2 = o.getContext2();
                }
                long offsetNoContext2 = currentLayoutContext2.getOffset();
                int xOffset = (int) offsetNoContext2;
                int yOffset = (int) (offsetNoContext2 >> 32);
                deltaX += xOffset;
                deltaY += yOffset;
                break;
            } else {
                int jx = j.getX();
                if (jx != Integer.MIN_VALUE) {
                    j.getY();
                }
                deltaX += j.getX();
                deltaY += j.getY();
                j = j.getParent();
            }
        }
        if (j == null) {
            throw new IllegalStateException("Cannot translate from '" + endNode.getNodeType() + "' in '"
                    + endNode.getParentHandler().getLayoutKind() + "' to '" + targetfrom + "'.");
        }
        return PointPacker.pack(deltaX + 0, deltaY + 0);
    }

    @Override
    final ContainerRenderer getParentHandler() {
        return super.getSession() == null ? null : super.getSession().getParentHandler();
    }

    final BlockBox getSectionAncestor() {
        return (BlockBox) getAncestorWithFlag(1);
    }

    final int getBottom() {
        return getY() + getHeight();

    }

    void setWrapper(NodeHolder value) {

    }

    /**
     * What the markup area beside this entity's page is built from (its layout's balloons and
     * revision view); null outside a layout.
     */
    final MarkupAreaData getData() {
        return getRoot() == null ? null : new MarkupAreaData(getRoot());
    }

    Document getAps() {
        throw new IllegalStateException("Derived class must implement GetAps.");

    }

    int getLayoutHeight() {
        return getHeight();

    }

    abstract int getHeight();

    final int getRight() {
        return getX() + getWidth();

    }

    final long getDimensions() {
        int width = getWidth();
        int height = getHeight();
        return LongOps.fromInts(width, height);

    }

    abstract void setHeight(int value);

    abstract int getWidth();

    final void setNextNode(LayoutEntity node) {
        nextNode = node;
    }

    int getX() {
        return x;

    }

    final void setPreviousNode(LayoutEntity node) {
        previousNode = node;
    }

    int getY() {
        return y;

    }

    /** True once a layout pass has placed and sized the entity (none of x, y, width, height is unset). */
    boolean isLaidOut() {
        return getX() != Integer.MIN_VALUE && getY() != Integer.MIN_VALUE
                && getWidth() != Integer.MIN_VALUE && getHeight() != Integer.MIN_VALUE;
    }

    /** The top of the entity, relative to its parent (its y). */
    int getTop() {
        return getY();
    }

    abstract void setWidth(int value);

    LayoutEntity getAncestorWithFlag(int flag) {
        if ((getNodeType() & flag) != 0) {
            return this;
        }
        if (getParent() != null) {
            return getParent().getAncestorWithFlag(flag);
        }
        return null;
    }

    final boolean isAttached() {
        return getSession() != null;
    }

    void removeFromTree() {
        if (getParent() != null) {
            getParent().removeChild(this, true);
        }
        if (getSession() != null) {
            getSession().detachNode(this);
        }
    }

    final void setX(int value) {
        x = value;
    }

    final void setY(int value) {
        y = value;
    }

    void refreshLayout() {

    }

    /** The last child entity; a plain entity (a span) has none, composites return theirs. */
    LayoutEntity getLastChild() {
        return null;
    }

    CompositeLayoutEntity getParent() {
        return parentWrapper != null ? parentWrapper.getNode() : parent;

    }

    /**
     * Same as {@link #getParent()}: the entity that holds this one.
     */
    CompositeLayoutEntity getParentNode() {
        return getParent();
    }

    /**
     * The model node whose content this entity lays out (its session): for a line and its spans
     * the model paragraph, for a cell part the cell.
     */
    final CellIterable getContainer() {
        return getSession();
    }

    /**
     * The model node this entity lays out (its session).
     */
    final CellIterable getBlock() {
        return getSession();
    }

    /**
     * Same as {@link #getBlock()}: the model node this entity lays out.
     */
    final CellIterable getModel() {
        return getSession();
    }

    /**
     * Same as {@link #getBlock()}: the model node (for a footnote line, the footnote story) this
     * entity belongs to.
     */
    final CellIterable getTree() {
        return getSession();
    }

    /**
     * The model node this entity lays out (its session), as the text story it flows in.
     */
    final TextColumnLayout getColumnLayout() {
        return (TextColumnLayout) getSession();
    }

    CompositeLayoutEntity copyAndInsert() {
        CompositeLayoutEntity copy = (CompositeLayoutEntity) copyShallow();
        getSession().attachCopy(this, previousNode, copy, true);
        return copy;

    }

    int getWrapHeight() {
        throw new IllegalStateException("WrapHeight is not available for parts of " + getClass().getName() + " type.");

    }

    NodeHolder getWrapper() {
        return null;

    }

    LayoutEntity getNextSibling() {
        return null;

    }

    LayoutEntity getPreviousSibling() {
        return null;

    }

    /**
     * The next piece of this entity after it was split over columns or pages. An entity that is
     * never split has none; the split kinds override this.
     */
    LayoutEntity getNextFragment() {
        return null;
    }

    /**
     * Mirror of {@link #getNextFragment()}.
     */
    LayoutEntity getPreviousFragment() {
        return null;
    }

    /**
     * Left to right unless a kind that knows its direction says otherwise.
     */
    boolean isRightToLeft() {
        return false;
    }

    /**
     * The extent the entity spans; Integer.MIN_VALUE until it is set.
     */
    int getSpan() {
        return span;
    }

    void setSpan(int value) {
        span = value;
    }

    /** The opacity the entity is drawn with, 0 (clear) to 255 (opaque); opaque unless set. */
    final int getAlpha() {
        return alpha;
    }

    final void setAlpha(int value) {
        alpha = value;
    }

    /**
     * Whether the entity is laid out in continuous layout, so a part of it that follows another
     * one (ColumnBalancer2) never closes a balancing level; false unless set.
     */
    final boolean isContinuous() {
        return continuous;
    }

    final void setContinuous(boolean value) {
        continuous = value;
    }

    /**
     * Whether the entity's text flows on from the block before it (BlockBox.shouldRebalance asks
     * it of a page's last column); false unless set.
     */
    final boolean isFlowing() {
        return flowing;
    }

    final void setFlowing(boolean value) {
        flowing = value;
    }

    /**
     * A detached copy (see {@link #copyShallow()}).
     */
    LayoutEntity copy() {
        return copyShallow();
    }

    abstract int getNodeType();

    LayoutEntity copyShallow() {
        LayoutEntity clone = (LayoutEntity) cloneNode();
        clone.setWrapper(null);
        clone.setParent(null);
        clone.setSession(null);
        clone.previousNode = null;
        clone.nextNode = null;
        clone.onAttach(null);
        return clone;
    }

    void setAps(Document value) {
        if (value != null) {
            throw new IllegalStateException("Derived class must implement SetAps.");
        }
    }

    final void moveInto(CompositeLayoutEntity newParent) {
        getParent();
        getParent().rebindChild(this, newParent);
    }

    abstract boolean invalidate(int scope);

    final void moveTo(CompositeLayoutEntity newParent) {
        getParent();
        getParent().moveChild(this, newParent);
    }

    void onRemovedFrom(CompositeLayoutEntity parent) {
        invalidate(1);
    }

    final void setParent(CompositeLayoutEntity newParent) {
        if (newParent == null) {
            parentWrapper = null;
            parent = null;
            return;
        }
        if (newParent.getWrapper() == null) {
            parent = newParent;
            parentWrapper = null;
        } else {
            parentWrapper = newParent.getWrapper();
            parent = null;
        }

    }

    final long getOffset() {
        int x = getX();
        int y = getY();
        return PointPacker.pack(x, y);

    }

    boolean isFirstChildRecursive() {
        if (this != getParent().getFirstChild()) {
            return false;
        }
        return getParent().isFirstChildRecursive();

    }

    final boolean isLastOnPage() {
        getSession();
        MessageHandler lastReader = nextNode;
        if (lastReader != null) {
            lastReader.getSession();
        }
        return nextNode == null || nextNode.getSession() != getSession();
    }

    @Override
    final void handleAsync(SpanHolder holder) {
        if (getSession() != null) {
            invalidate(3);

        }
    }

    final boolean isFirstOnPage() {
        getSession();
        MessageHandler lastReader = previousNode;
        if (lastReader != null) {
            lastReader.getSession();
        }
        return previousNode == null || previousNode.getSession() != getSession();
    }

    final void requestRefresh() {
        getParentHandler();
        if (!isActive()) {
            return;
        }
        // The refresh is posted through the session when one can take it and no layout walk of the
        // renderer runs; otherwise the entity is invalidated at once.
        boolean isReady = (getRoot() != null && getSession() != null && !getParentHandler().isLayoutActive());
        if (isReady) {
            dispatch(this, new SpanHolder(this, 3, -1));
        } else {
            invalidate(3);
        }
    }

    final GroupLayer getStructureAncestor() {
        return (GroupLayer) getAncestorWithFlag(16);
    }

    // Checks this node's parent for existence, then checks if this node is the first child of the parent.
    final boolean isFirstChild() {
        return getParent() != null ? getParent().getFirstChild() == this : false;
    }

    // Checks this node's parent for existence, then checks if this node is the last child of the parent.
    final boolean isLastChild() {
        return getParent() != null ? getParent().getLastChild() == this : false;
    }

    final LayoutEntity getNextNode() {
        return nextNode;
    }

    final LayoutEntity getPreviousNode() {
        return previousNode;

    }

    long getPageOffset() {
        return computeOffsetTo(this, 1, false, false);
    }

}
