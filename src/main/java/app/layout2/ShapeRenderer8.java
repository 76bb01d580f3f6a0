package app.layout2;

import app.core.Casts;

/**
 * The page run of one wrapped inline or floating object (a LayoutNode6 span): PageRenderer draws
 * it as a shape rather than as text, and the story sinks turn it into a render item.
 */
final class ShapeRenderer8 extends TextRunBase {

    ShapeRenderer8(LayoutNode6 node) {
        super(node);
    }

    /**
     * The shape geometry of a span's wrapped node, or null when that node is not a shape (the
     * caller then uses the span's own width and height).
     */
    static ShapeWrapper createLayout(LayoutNode6 node) {
        final ShapeBase shape = Casts.castOrNull(node.getWrappedNode(), ShapeBase.class);
        return shape == null ? null : new ShapeWrapper(shape);
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitFloating(this);
    }

    /**
     * The wrapped node of the span this run draws.
     */
    final Node2 getNode() {
        return ((LayoutNode6) this.getTarget()).getWrappedNode();
    }

    /**
     * The span this run draws.
     */
    final Span getNodeRef() {
        return (Span) this.getTarget();
    }

    /**
     * The name the render item of the drawn node carries: the shape's name, else empty.
     */
    final String getNodeName() {
        final ShapeBase shape = Casts.castOrNull(this.getNode(), ShapeBase.class);
        return shape == null ? "" : shape.getName();
    }

    /**
     * True for a shape that sits in the text line (wrap type inline).
     */
    final boolean isInlineNode() {
        final ShapeBase shape = Casts.castOrNull(this.getNode(), ShapeBase.class);
        return shape != null && shape.isInline();
    }

    /**
     * True for a shape that floats over or around the text (any wrap type but inline).
     */
    final boolean isFloatingNode() {
        final ShapeBase shape = Casts.castOrNull(this.getNode(), ShapeBase.class);
        return shape != null && !shape.isInline();
    }
}
