/*
 * Computes the closed outline of a five-point block arrow that fills a bounding rectangle, using
 * the renderer's shape data for the head depth and an orientation. Orientations 1 and 2 point
 * right and 3 and 4 point left; any other orientation yields an empty path.
 */
package app.layout;


class ArrowShape4 extends WidgetRenderer {
    ArrowShape4(Canvas2 parent, float x_offset, float y_offset,

                ShapeLayout widget_value) {
        super(parent, x_offset, y_offset, widget_value);
    }

    @Override
    Path2 newAppearance(Rect3 handler_bound) {
        float left = handler_bound.getLeft();
        float top = handler_bound.getTop();
        float width = handler_bound.getWidth();
        float height = handler_bound.getHeight();
        // Head depth scales with the shorter side, so a tall narrow box keeps a head in proportion
        // to its width.
        float minmum = Math.min(width, height);

        // arrow head depth: first adjustment value in 1/100000 of the shorter side, half of it by default
        float ddd;
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            // For example, a 200 by 100 box with a first entry of 25000 gives 100 * 0.25 = 25
            // units of head depth.
            ddd = minmum * (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f);
        } else {
            ddd = minmum * 0.5f;
        }

        Path2 path = new Path2();
        Point[] points = new Point[5];
        switch (this.shape.orientation) {
            case 1:
            case 2: {

                points[0] = new Point(left, top);
                points[1] = new Point(left + width - ddd, top);
                // The tip sits at mid-height on the right edge, while the body spans the full
                // height along the left edge.
                points[2] = new Point(left + width, top + height / 2);
                points[3] = new Point(left + width - ddd, top + height);
                points[4] = new Point(left, top + height);

                path.addPolygon(points);
                break;
            }
            case 3:
            case 4: {
                points[0] = new Point(left + width, top);
                points[1] = new Point(left + ddd, top);
                points[2] = new Point(left, top + height / 2);
                points[3] = new Point(left + ddd, top + height);
                points[4] = new Point(left + width, top + height);

                // The left-pointing outline is traced as five segments, and the last one returns
                // to points[0] to close it.
                path.addLine(points[0], points[1]);
                path.addLine(points[1], points[2]);
                path.addLine(points[2], points[3]);
                path.addLine(points[3], points[4]);
                path.addLine(points[4], points[0]);
                break;
            }
            default: // do nothing
        }

        return path;
    }
}
