package app.layout2;

import app.core.Casts;
import app.core.Options;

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
     * The style flags of the drawn node (what DrawingContext.getInfo would build from it).
     */
    final StyleFlags getFlags() {
        return StyleFlags.of(this.getNode());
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

    /**
     * True when the drawn shape carries a fallback drawing (the mc:Fallback of its alternate
     * content): the text lines under it are drawn together with the shape.
     */
    final boolean shouldUseFallback() {
        final ShapeBase shape = Casts.castOrNull(this.getNode(), ShapeBase.class);
        return shape != null && shape.getFallbackShape() != null;
    }

    /**
     * True when the span of the drawn object has been laid out in a line, so its cached position
     * is a page position (and the text style around it applies).
     */
    final boolean isStateReady() {
        return this.getTarget().isLaidOut();
    }

    /**
     * The drawing of the wrapped node with its top-left corner at the origin, for PageRenderer to
     * place: a shape is drawn by ShapeRenderer5 with the layout's render state; any other node
     * gives an empty drawing. The page's render settings do not change how the shape is drawn.
     */
    final Options createNode(RenderSettings settings) {
        final ShapeBase shape = Casts.castOrNull(this.getNode(), ShapeBase.class);
        final DocumentLayout root = this.getTarget().getRoot();
        if (shape == null || root == null) {
            return new Options();
        }
        return ShapeRenderer5.buildShape(shape, root.getRenderer().getRenderer()).getOptions();
    }

    /**
     * How far the top of the drawn object lies above the run's cached position (its baseline):
     * the run's ascent, in points.
     */
    final float getVerticalOffset() {
        return this.getAscent();
    }
}
