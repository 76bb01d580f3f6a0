/*
 * Computes a placement point for an item and stores it through setPoint, choosing the source
 * coordinates by display mode. The private helpers read either the item's own layout box, when it
 * is not locked, or the passed rectangle, when it is. They then subtract the minimum width or
 * height depending on whether the node reports insets.
 */
package app.layout2;

final class AlignedLayout
        extends ShapeGeometry3 {
    AlignedLayout(Titled item, RenderContext node, app.core.Rectangle row) {
        super(item, node, row);
    }

    /**
     * Casts the node to SimpleRecord, so every node given to this layout must be one.
     */
    private boolean hasInsets() {
        return ((SimpleRecord)this.node).isInset();
    }

    private float topOffset(app.core.Rectangle container) {
        return container.getY() - this.getMinHeight();
    }

    private float bottomOffset(app.core.Rectangle container) {
        return !this.isLocked() ? this.getLayoutBox().getY() - (this.hasInsets() ? 0.0f : this.getMinHeight()) : container.getY();
    }

    private float leftOffset(app.core.Rectangle container) {
        return !this.isLocked() ? this.getLayoutBox().getX() - (this.hasInsets() ? this.getMinWidth() : 0.0f) : container.getX() - this.getMinWidth();
    }

    private float rightOffset(app.core.Rectangle container) {
        return !this.isLocked() ? this.getLayoutBox().getMaxY() - (this.hasInsets() ? 0.0f : this.getMinWidth()) : container.getMaxY();
    }

    private float rightEdge(app.core.Rectangle container) {
        return !this.isLocked() ? this.getLayoutBox().getMaxX() - (this.hasInsets() ? this.getMinHeight() : 0.0f) : container.getMaxX() - this.getMinHeight();
    }

    @Override
    final boolean hasTitle() {
        return false;
    }

    @Override
    final void layoutChildren(app.core.Rectangle boundsRect, app.core.Rectangle reference) {
        // Modes 5, 6 and 7 have their own pairs, and any other mode uses topOffset of the
        // reference and leftOffset of the bounds. For example, leftOffset on an unlocked item with
        // box X 10 and min width 4 gives 6 with insets and 10 without.
        float x = 0.0f;
        float y = 0.0f;
        switch (this.getDisplayMode()) {
            case 5: {
                x = this.topOffset(reference);
                y = this.rightOffset(boundsRect);
                break;
            }
            case 6: {
                x = this.rightEdge(boundsRect);
                y = reference.getX();
                break;
            }
            case 7: {
                x = this.bottomOffset(boundsRect);
                y = reference.getX();
                break;
            }
            default: {
                x = this.topOffset(reference);
                y = this.leftOffset(boundsRect);
            }
        }
        this.setPoint(x, y);
    }
}
