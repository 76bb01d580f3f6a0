/*
 * Accumulates bounds using stroke bounds for paths, and skips elements and text shapes that would
 * not show.
 */
package app.core;

public final class FilteredPainter extends TransformAccumulator {
    public FilteredPainter() {
    }

    @Override
    protected final Rectangle computeTransform(PathSegments segments, float width) {
        Rectangle bounds = BoundsCalculator.getStrokeBounds(segments, width);
        return bounds;
    }

    @Override
    public final void visitPathElement(PathElement element) {
        // Only elements that are visible are passed on to the base class.
        if (element.isVisible()) {
            super.visitPathElement(element);
        }
    }

    @Override
    public final void visitTextShape(TextShape shape) {
        // Passed on only when the shape is unlocked, its font size is not zero, and its fill or
        // outline color has non-zero alpha.
        if (!shape.isLocked() && shape.getFont().getSize() != 0.0F && (shape.getColor().getAlpha() != 0 || shape.getOutlineColor().getAlpha() != 0)) {
            super.visitTextShape(shape);
        }
    }
}
