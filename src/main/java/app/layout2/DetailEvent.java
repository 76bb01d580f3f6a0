package app.layout2;

import app.core.Rectangle;

/**
 * One item of the laid-out page as it is handed to a page visitor (NodeVisitor6): a layout entity
 * with its position in points. Layout values are in thousandths of a point, so they are divided by
 * 1000. Left and top can be moved with setLeft/setTop; right and bottom keep the entity's width and
 * height. A null entity gives 0 for every edge.
 */
class DetailEvent {
    protected final LayoutEntity node;

    private float left;
    private float top;
    private boolean leftSet;
    private boolean topSet;
    private float duration;
    /** Packed position: x in the low 32 bits and y in the high 32 bits. */
    private long position;
    private boolean positionSet;

    DetailEvent(LayoutEntity node) {
        this.node = node;
    }

    /**
     * Hands the item to the visitor. A plain item visits its shapes' drawables only through its
     * subclasses, so the base visits nothing.
     */
    void accept(NodeVisitor6 visitor) {
    }

    /**
     * Hands each entity from first on (following next siblings) to the visitor.
     */
    static void writeChildren(NodeVisitor6 visitor, LayoutEntity first) {
        for (LayoutEntity child = first; child != null; child = child.getNextSibling()) {
            visitEntity(visitor, child);
        }
    }

    /**
     * Hands each entity from last back (following previous siblings) to the visitor.
     */
    static void visitChildren(NodeVisitor6 visitor, LayoutEntity last) {
        for (LayoutEntity child = last; child != null; child = child.getPreviousSibling()) {
            visitEntity(visitor, child);
        }
    }

    /**
     * Hands the node of each shape box to the visitor; a null list visits nothing.
     */
    static void visitShapes(NodeVisitor6 visitor, Iterable<LayoutBox2> shapes) {
        if (shapes == null) {
            return;
        }
        for (LayoutBox2 shape : shapes) {
            if (shape.getNode() != null) {
                visitEntity(visitor, shape.getNode());
            }
        }
    }

    /**
     * The event for an entity, by its kind: a line box, a table cell, a header or footer side, a
     * floating shape. Any other composite entity is a group bracketing its children; a leaf
     * without an event of its own gives nothing to the visitor.
     */
    private static void visitEntity(NodeVisitor6 visitor, LayoutEntity entity) {
        if (entity instanceof BlockNode2) {
            new SectionRange(entity, 0L, 0).accept(visitor);
        } else if (entity instanceof GroupLayer) {
            new TableCellBox((GroupLayer) entity, false).accept(visitor);
        } else if (entity instanceof FloatSide) {
            new BoundedShape(entity, findPage(entity)).accept(visitor);
        } else if (entity instanceof PositionedItem) {
            new PathDrawable((PositionedItem) entity).accept(visitor);
        } else if (entity instanceof LayoutNode6) {
            new ShapeRenderer8((LayoutNode6) entity).accept(visitor);
        } else if (entity instanceof CompositeLayoutEntity) {
            DetailEvent group = new DetailEvent(entity);
            group.setDuration(entity.getY() / 1000F);
            group.emitStart(visitor, null);
            group.emitEnd(visitor, null);
        } else if (entity instanceof BreakElement2) {
            // The mark that ends the paragraph: drawn by the page renderer only when formatting
            // marks are shown.
            new LineEndNode(entity, 0, 0, false).accept(visitor);
        } else if (entity instanceof Span && !((Span) entity).isHidden()) {
            // A text span of the line: queued as a line element and drawn with its font. A hidden
            // span (a list label's holder row, vanished text) draws nothing.
            (((Span) entity).getTagCode() == 12803 ? new CellNode(entity) : new NodeVisitorAdapter(entity)).accept(visitor);
        }
    }

    private static BlockBox findPage(LayoutEntity entity) {
        LayoutEntity current = entity;
        while (current != null && !(current instanceof BlockBox)) {
            current = current.getParent();
        }
        return (BlockBox) current;
    }

    /**
     * Starts the item's group for the visitor, then visits the shapes behind it and its children.
     */
    final void emitStart(NodeVisitor6 visitor, Iterable<LayoutBox2> shapesBehind) {
        visitor.leaveSb(this);
        visitShapes(visitor, shapesBehind);
        if (this.node instanceof CompositeLayoutEntity) {
            writeChildren(visitor, ((CompositeLayoutEntity) this.node).getFirstChild());
        }
    }

    /**
     * Visits the shapes in front of the item, then ends its group for the visitor.
     */
    final void emitEnd(NodeVisitor6 visitor, Iterable<LayoutBox2> shapesInFront) {
        visitShapes(visitor, shapesInFront);
        visitor.enterSb(this);
    }

    LayoutEntity getTarget() {
        return this.node;
    }

    float getLeft() {
        if (this.leftSet) {
            return this.left;
        }
        return this.node == null ? 0F : this.node.getX() / 1000F;
    }

    final void setLeft(float value) {
        this.left = value;
        this.leftSet = true;
    }

    float getTop() {
        if (this.topSet) {
            return this.top;
        }
        return this.node == null ? 0F : this.node.getY() / 1000F;
    }

    final void setTop(float value) {
        this.top = value;
        this.topSet = true;
    }

    float getRight() {
        return this.node == null ? 0F : this.getLeft() + this.node.getWidth() / 1000F;
    }

    float getBottom() {
        return this.node == null ? 0F : this.getTop() + this.node.getHeight() / 1000F;
    }

    float getWidth() {
        return this.getRight() - this.getLeft();
    }

    float getHeight() {
        return this.getBottom() - this.getTop();
    }

    Rectangle getBounds() {
        return new Rectangle(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
    }

    /** The bounds the page layout uses; the drawn bounds unless a subclass keeps other ones. */
    Rectangle getBoundsForLayout() {
        return this.getBounds();
    }

    /** The x offset of the item's text start. */
    float getOffset() {
        return this.getLeft();
    }

    float getRelativeStart() {
        return this.getLeft();
    }

    float getRelativeEnd() {
        return this.getRight();
    }

    /** A plain box stands on its bottom edge: all of it is above the baseline. */
    float getAscent() {
        return this.getHeight();
    }

    float getDescent() {
        return 0F;
    }

    final float getDuration() {
        return this.duration;
    }

    final void setDuration(float value) {
        this.duration = value;
    }

    void setPosition(long value) {
        this.position = value;
        this.positionSet = true;
    }

    /** The packed position (x low, y high), from the entity unless one was set. */
    long getCachedValue() {
        if (!this.positionSet) {
            if (this.node == null) {
                return 0L;
            }
            return ((long) this.node.getY() << 32) | (this.node.getX() & 0xFFFFFFFFL);
        }
        return this.position;
    }
}
