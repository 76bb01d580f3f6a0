/*
 * Builds a corner-cut outline path inside the given bounds, offset by this.x and this.y. One
 * fraction from the first data-source entry scales both cut depths. A zero depth gives a triangle,
 * a full-height depth gives a rectangle, and anything between gives a four-point figure whose cut
 * corner follows the zoom value.
 */
package app.layout;


class ArrowShape extends WidgetRenderer {


    ArrowShape(Canvas2 drawTarget, float x, float y, ShapeLayout bounds2) {
        super(drawTarget, x, y, bounds2);
    }


    /**
     * Returns a new path on each call; bounds supplies only the width and height.
     */
    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 path = new Path2();
        Point[] points = new Point[4];
        float h0;
        float h1;
        // With no data source or an empty entry list, both depths fall back to half the bounds,
        // the same result as an entry of 50000.
        if (this.shape.getDataSource() == null || this.shape.getDataSource().entries.size() <= 0) {
            h0 = bounds.getHeight() * 0.5f;
            h1 = bounds.getWidth() * 0.5f;
        } else {
            // the adjustment value is scaled by 1/100000 of the bounds
            h0 = bounds.getHeight() * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f;
            h1 = bounds.getWidth() * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f;
        }
        float thickness;
        // A zero or negative depth yields a right triangle over the top-left, top-right and
        // bottom-left corners.
        if (h0 <= 0.0f) {
            points[0] = new Point(this.x, this.y);
            points[1] = new Point((this.x + bounds.getWidth()), this.y);
            points[2] = new Point(this.x, (this.y + bounds.getHeight()));

            path.addLine(points[0], points[1]);
            path.addLine(points[1], points[2]);
            path.addLine(points[2], points[0]);

            path.closeFigure();
        } else if (Math.abs(h0 - bounds.getHeight()) < 0.00001d) {
            thickness = bounds.getWidth();
            float height = bounds.getHeight();
            path.addRectangle(new Rect3(this.x, this.y, thickness, height));

        } else {
            // Each zoom case cuts a different corner. For example, with 200 by 100 bounds and an
            // entry of 25000, h0 is 25 and h1 is 50, so case 1 gives (x, y+25), (x+50, y), (x+200,
            // y), (x, y+100).
            switch (this.shape.zoom) {
                case 1: {
                    points[0] = new Point(this.x, this.y + h0);
                    points[1] = new Point(this.x + h1, this.y);
                    points[2] = new Point(this.x + bounds.getWidth(), this.y);
                    points[3] = new Point(this.x, (this.y + bounds.getHeight()));
                    break;
                }
                case 2: {
                    points[0] = new Point(this.x, this.y);
                    points[1] = new Point(this.x + bounds.getWidth(), (this.y + bounds.getHeight()));
                    points[2] = new Point(this.x + h1, (this.y + bounds.getHeight()));
                    points[3] = new Point(this.x, (bounds.getHeight() - h0 + this.y));
                    break;
                }
                case 3: {
                    points[0] = new Point((this.x + bounds.getWidth()), this.y);
                    points[1] = new Point((this.x + bounds.getWidth()), (bounds.getHeight() - h0 + this.y));
                    points[2] = new Point(bounds.getWidth() - h1 + this.x, this.y + bounds.getHeight());
                    points[3] = new Point(this.x, (this.y + bounds.getHeight()));
                    break;
                }
                case 4: {
                    points[0] = new Point(this.x, this.y);
                    points[1] = new Point(bounds.getWidth() - h1 + this.x, this.y);
                    points[2] = new Point(this.x + bounds.getWidth(), this.y + h0);
                    points[3] = new Point(this.x + bounds.getWidth(), (this.y + bounds.getHeight()));
                    break;
                }
            }

            path.addLine(points[0], points[1]);
            path.addLine(points[1], points[2]);
            path.addLine(points[2], points[3]);
            path.addLine(points[3], points[0]);

            path.closeFigure();
        }
        return path;
    }
}
