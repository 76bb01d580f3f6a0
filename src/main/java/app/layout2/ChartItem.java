/*
 * Tree item whose position, siblings and drawability are resolved inside a layout tree, reaching
 * into neighbouring boxes when its own links run out. findPrevNode and findNextNode try the item's
 * own previous or next link first and, when that is null, take an edge child of the adjacent box
 * from the session through nodeForSide; the two sibling getters step along these links. The
 * styleInfo box supplies a stored position and a span height, each with a fallback when it is
 * absent. isDrawable combines the active and rendered states with the private canSelect check.
 */
package app.layout2;

abstract class ChartItem extends NodeWalker {
    /**
     * Set only through setStyleInfo; while it is null, getPosition falls back to the parent's
     * position and getSpanHeight returns 0.
     */
    private LayoutBox2 styleInfo;

    /**
     * True only when every check passes: the document's range set is writable, entity is this
     * item's parent, that parent owns its section ancestor block, the parent's owner item is
     * attached, an item of node type 8 is itself attached, this item is the lead item of the
     * owner's container, and the block's selection is collapsed; a null entity or any failed check
     * gives false.
     */
    private boolean canSelect(CompositeLayoutEntity entity) {
        if (getRoot().getDocumentNode().getRangeSet().isReadOnly()) {
            return false;
        } else if (entity != null && entity == getParentNode()) {
            BlockBox block = getSectionAncestor();
            boolean match = (Object) block.getOwnerNode() == getParentNode();
            if (!match) {
                return false;
            } else {
                ChartItem owner = (ChartItem) ((NodeWalker) getParentNode()).getOwnerItem();
                if (!TreeUtil.isAttached(owner)) {
                    return false;
                } else if (getNodeType() == 8 && !TreeUtil.isAttached(this)) {
                    return false;
                } else {
                    boolean isLead = this == owner.getStyleInfo().getContainer().getLeadItem();
                    return !isLead ? false : block.getSelection(true).isCollapsed();
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns an edge child of a neighbouring box, the first one when useNext is true and the last
     * otherwise. Box type 4 is entered one level deeper through its first or last row; types 8 and
     * 32 give their own first or last child; a null ref, an empty row list or any other type gives
     * null.
     */
    static ChartItem nodeForSide(CellIterable ref, boolean useNext) {
        LayoutEntity node = null;
        if (ref == null) {
            return null;
        }
        int type = ref.getBoxType();
        if (type != 4) {
            if (type == 8 || type == 32) {
                node = useNext ? ref.getFirstChild() : ref.getLastChild();
            }
        } else {
            // The table holds rows, the rows hold cells.
            NodeChain row = (NodeChain) (useNext ? ((NodeChain) ref).getFirst() : ((NodeChain) ref).getLast());
            CellIterable cell = row == null ? null : (useNext ? row.getFirst() : row.getLast());
            node = row == null ? null : (useNext ? row.getFirstChild() : row.getLastChild());
        }

        return (ChartItem) node;
    }

    @Override
    final int getPosition() {
        // Priority: a nonzero own position wins, then the style box's stored position unless it
        // equals Integer.MIN_VALUE, which counts as unset here, then the parent's position.
        // Example: own 0 and stored MIN_VALUE gives the parent's value; own 0 and stored 12 gives
        // 12.
        if (super.getPosition() != 0) {
            return super.getPosition();
        } else if (getStyleInfo() == null) {
            return ((NodeWalker) this.getParentNode()).getPosition();
        } else {
            return getStyleInfo().getStoredPosition() != Integer.MIN_VALUE ? getStyleInfo().getStoredPosition() : ((NodeWalker) this.getParentNode()).getPosition();
        }
    }

    @Override
    final LayoutEntity getNextSibling() {
        getSession();
        ChartItem element;
        // Steps with findPrevNode, passing over nodes that have no parent; the first node that has
        // one decides: it is returned if it shares this item's parent, otherwise null. Running out
        // of nodes also gives null.
        for (element = this; (element = element.findPrevNode()) != null; ) {
            if (element.getParentNode() != null) {
                if (element.getParentNode() == getParentNode()) {
                    element.getParentNode();
                    getParentNode();
                    return element;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    final LayoutEntity getPreviousSibling() {
        getSession();
        ChartItem element;
        // Same walk as getNextSibling, but stepping with findNextNode.
        for (element = this; (element = element.findNextNode()) != null; ) {
            if (element.getParentNode() != null) {
                if (element.getParentNode() == getParentNode()) {
                    element.getParentNode();
                    getParentNode();
                    return element;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    final void setPosition(int position) {
        ((NodeWalker) getParentNode()).getPosition();
        super.setPosition(position);
    }

    /** The box before the one that lays this item out; null outside a box. */
    protected CellIterable getPrevRef() {
        return getSession() == null ? null : getSession().getPrevious();
    }

    /** The box after the one that lays this item out; null outside a box. */
    protected CellIterable getNextRef() {
        return getSession() == null ? null : getSession().getNext();
    }

    final ChartItem findPrevNode() {
        // The item's own previous link wins; only when it is null does the walk cross into the
        // previous box and take its last child, so a walk can continue across box boundaries.
        return (ChartItem) (getPreviousNode() != null ? (ChartItem) getPreviousNode() : nodeForSide(this.getPrevRef(), false));
    }

    final ChartItem findNextNode() {
        // Mirror of findPrevNode: own next link first, else the first child of the next box.
        return (ChartItem) (getNextNode() != null ? (ChartItem) getNextNode() : nodeForSide(this.getNextRef(), true));
    }

    final int getSpanHeight() {
        if (getStyleInfo() == null) {
            return 0;
        } else {
            getStyleInfo();
            return getStyleInfo().getSpan().getHeight();
        }
    }

    /** Moves this item into the given parent, as its last child; nothing happens when it is there already. */
    final void attachTo(CompositeLayoutEntity newParent) {
        if (getParent() == newParent) {
            return;
        }
        // A parented item is handed over by its current parent through moveChild; an item with no
        // parent is appended directly.
        if (getParent() != null) {
            getParent().moveChild(this, newParent);
        } else {
            newParent.appendChild(this);
        }
    }

    protected LayoutBox2 getStyleInfo() {
        return this.styleInfo;
    }

    /**
     * Goes through getStyleInfo, so a subclass override of getStyleInfo decides what this final
     * method returns.
     */
    final LayoutBox2 getStyleInfoRef() {
        return getStyleInfo();
    }

    final void setStyleInfo(LayoutBox2 layout) {
        this.styleInfo = layout;
    }

    /**
     * False when the item is inactive or not rendered, and false when entity is a NodeWalker owned
     * by this item while this item is the primary item of the container owning entity's section
     * block. Otherwise the result is the negation of canSelect, so the lead item of a collapsed
     * selection in a writable document is not drawn.
     */
    boolean isDrawable(CompositeLayoutEntity entity) {
        if (!isActive()) {
            return false;
        } else if (entity instanceof NodeWalker && this == ((NodeWalker) entity).getOwnerItem()) {
            BlockBox block = entity.getSectionAncestor();
            if (this == ((ItemContainer) block.getOwnerNode()).getPrimaryItem()) {
                return false;
            }
        }

        if (!getState().isRendered()) {
            return false;
        } else {
            return !canSelect(entity);
        }
    }
}
