/*
 * Builds a rectangle with a square notch cut into each corner. The notch size is computed once per
 * call from the shape's first data entry, or a default fraction. getAdjustedRect uses that size to
 * shrink an incoming rectangle along the shape's shorter side before the base class adjusts it
 * further. newAppearance traces the twelve notch corners, or a plain rectangle when the size is
 * not positive.
 */
package app.layout;


/**
 * Rectangle with square notches cut from its corners; the notch size is a fraction
 * (per 100000) of the shorter side taken from the first data value, 0.24 by default.
 */
class RoundedCornerShape2 extends WidgetRenderer {

    RoundedCornerShape2(Canvas2 target, float widthHint, float heightHint, ShapeLayout layout) {
        super(target, widthHint, heightHint, layout);
    }

    /**
     * Both branches scale the shorter side. For 200 by 100 bounds, an entry of 10000 gives 100 ×
     * 10000 / 100000 = 10, and an empty or null source gives 100 × 0.24 = 24.
     */
    private float computeCornerRadius(Rect3 bounds) {
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            return Math.min(bounds.getWidth(), bounds.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f;
        }
        return Math.min(bounds.getWidth(), bounds.getHeight()) * .24f;
    }

    @Override
    Rect3 getAdjustedRect(Rect3 rawBounds) {
        // The notch size and the direction are taken from the shape's own bounds, not from
        // rawBounds. rawBounds is then changed in place and passed on to the base class.
        Rect3 bounds = this.shape.getBounds();
        float radius = computeCornerRadius(bounds);
        // For a 200 by 100 shape the notch is 24, so rawBounds moves down by 24 and loses 48 in
        // height. A square shape goes to the else branch and is shrunk horizontally.
        if (bounds.getWidth() > bounds.getHeight()) {
            rawBounds.setY(rawBounds.getY() + radius);
            rawBounds.setHeight(rawBounds.getHeight() - 2 * radius);
        } else {
            rawBounds.setX(rawBounds.getX() + radius);
            rawBounds.setWidth(rawBounds.getWidth() - 2 * radius);
        }
        return super.getAdjustedRect(rawBounds);
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 outline = new Path2();
        Point[] pts = new Point[12];
        float radius = computeCornerRadius(bounds);
        // A zero or negative size, for example from a zero or negative data entry, draws just the
        // bounds rectangle.
        if (radius <= 0) {
            outline.addRectangle(bounds);
        } else {
            // The origin is this.x and this.y, and the size comes from bounds. Each corner gets
            // three points that step inward by radius and back out, which forms a square notch.
            pts[0] = new Point(this.x, this.y + radius);
            pts[1] = new Point(this.x + radius, this.y + radius);
            pts[2] = new Point(this.x + radius, this.y);
            pts[3] = new Point(-radius + bounds.getWidth() + this.x, this.y);
            pts[4] = new Point(-radius + bounds.getWidth() + this.x, this.y + radius);
            pts[5] = new Point(bounds.getWidth() + this.x, this.y + radius);
            pts[6] = new Point(bounds.getWidth() + this.x, -radius + bounds.getHeight() + this.y);
            pts[7] = new Point(-radius + bounds.getWidth() + this.x, -radius + bounds.getHeight() + this.y);
            pts[8] = new Point(-radius + bounds.getWidth() + this.x, bounds.getHeight() + this.y);
            pts[9] = new Point(this.x + radius, bounds.getHeight() + this.y);
            pts[10] = new Point(this.x + radius, -radius + bounds.getHeight() + this.y);
            pts[11] = new Point(this.x, -radius + bounds.getHeight() + this.y);

            // Twelve explicit segments connect the points in order, and the last one returns to
            // pts[0]. closeFigure below is applied in both branches.
            outline.addLine(pts[0], pts[1]);
            outline.addLine(pts[1], pts[2]);
            outline.addLine(pts[2], pts[3]);
            outline.addLine(pts[3], pts[4]);
            outline.addLine(pts[4], pts[5]);
            outline.addLine(pts[5], pts[6]);
            outline.addLine(pts[6], pts[7]);
            outline.addLine(pts[7], pts[8]);
            outline.addLine(pts[8], pts[9]);
            outline.addLine(pts[9], pts[10]);
            outline.addLine(pts[10], pts[11]);
            outline.addLine(pts[11], pts[0]);
        }
        outline.closeFigure();
        return outline;
    }
}
