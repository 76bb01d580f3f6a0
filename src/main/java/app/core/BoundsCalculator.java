/*
 * Accumulates a bounding rectangle while a path structure is visited through the ValueChecker
 * callbacks. Each static entry point creates a fresh calculator, sets the stroke width and stroke
 * mode, hands it to the structure's applyTo or accept, and returns the accumulated field. Every
 * callback turns its item into a rectangle, widens it in adjustBounds and merges it in
 * includeBounds. The result stays Rectangle.EMPTY when no callback adds anything.
 */
package app.core;

public final class BoundsCalculator implements ValueChecker {
    private Rectangle bounds = Rectangle.EMPTY;
    private float strokeWidth;
    private boolean includeStroke;
    private boolean hasBounds;

    /**
     * Both amounts start as strokeWidth. In stroke mode, an axis on which the rectangle is flat
     * gets no growth, so width 10, height 0 and stroke 2 expand by 2 in x and 0 in y.
     */
    private Rectangle adjustBounds(Rectangle o) {
        float lineWidth = strokeWidth;
        float strokeHalfWidth = lineWidth;

        if (includeStroke) {
            float lineWidthX = (o.getWidth() == 0) ? 0 : lineWidth;
            float lineWidthY = (o.getHeight() == 0) ? 0 : lineWidth;

            strokeHalfWidth = lineWidthX;
            lineWidth = lineWidthY;
        }

        return Rectangle.expand(o, strokeHalfWidth, lineWidth);
    }

    public static Rectangle getBounds(PathSegments ds2d) {
        return computeBounds(ds2d, 0, false);
    }

    /**
     * Stroke width stays 0 and stroke mode stays off, so adjustBounds widens each rectangle by
     * nothing.
     */
    public static Rectangle getGlyphBounds(Path2 path) {
        BoundsCalculator bounds = new BoundsCalculator();

        path.applyTo(bounds);

        return bounds.bounds;
    }

    public static Rectangle getStrokeBounds(PathSegments ds2d, float strokeWidth) {
        return computeBounds(ds2d, strokeWidth, true);
    }

    public static Rectangle getPathBounds(TreeNode6 pds) {
        BoundsCalculator r = new BoundsCalculator();

        pds.accept(r);

        return r.bounds;
    }

    public static Rectangle getFillBounds(PathSegments dd, float strokeWidth) {
        return computeBounds(dd, strokeWidth, false);
    }

    /**
     * The first rectangle is taken as is. A later one replaces an EMPTY total, is skipped when it
     * is EMPTY itself, and is otherwise unioned into the total.
     */
    private void includeBounds(Rectangle o) {
        Rectangle newBounds = adjustBounds(o);
        if (hasBounds) {
            if (Rectangle.areEqual(bounds, Rectangle.EMPTY)) {
                bounds = newBounds;
            } else if (Rectangle.areEqual(newBounds, Rectangle.EMPTY)) {
                // nothing to add
            } else {
                bounds = Rectangle.union(bounds, newBounds);
            }
        } else {
            bounds = newBounds;
            hasBounds = true;
        }
    }

    private static Rectangle computeBounds(PathSegments ds2d, float strokeWidth, boolean includeStroke) {
        BoundsCalculator bounds = new BoundsCalculator();
        bounds.strokeWidth = strokeWidth;
        bounds.includeStroke = includeStroke;

        ds2d.applyTo(bounds);

        return bounds.bounds;
    }

    @Override
    public final boolean checkPath(Path2 path) {
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 path) {
        // Paths without segments add nothing. Otherwise only the path's start point is included.
        if (path.getSegments().size() > 0) {
            long[] xy = {path.getNodes().get(0).getPosition()};
            Rectangle point = FixedMath.boundingBox(xy);

            includeBounds(point);
        }
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor x2y2Cpt) {
        BoundsKit kit = new BoundsKit();

        Rectangle composite = kit.compute(x2y2Cpt);

        includeBounds(composite);

        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment segment) {
        Rectangle bounds = FixedMath.boundingBox(segment.getPoints().toArray());

        includeBounds(bounds);

        return true;
    }
}
