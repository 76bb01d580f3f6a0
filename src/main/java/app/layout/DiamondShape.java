/*
 * Draws a diamond through the midpoints of the bounding rectangle's sides, with an extra
 * horizontal line joining its left and right vertices. Text goes in the central rectangle of half
 * the width and half the height.
 */
package app.layout;


class DiamondShape extends WidgetRenderer {
    DiamondShape(Canvas2 surface, float x0, float y0, ShapeLayout parent) {
        super(surface, x0, y0, parent);
    }

    /**
     * The inner box is centred: bounds (0,0,100,60) give (25,15,50,30).
     */
    private Rect3 innerRect(Rect3 r) {
        float x = r.x() + r.width() / 4;
        float y = r.y() + r.height() / 4;
        float cx = r.width() / 2;
        float cy = r.height() / 2;
        return new Rect3(x, y, cx, cy);
    }

    @Override
    void drawWidgetText(Rect3 r) {
        r = innerRect(r);
        super.drawWidgetText(r);
    }

    @Override
    Path2 newAppearance(Rect3 r) {
        Point[] pts = new Point[4];
        float x = r.x();
        float y = r.y();
        float right = r.width() + x;
        float bottom = r.height() + y;
        float midX = r.width() / 2 + x;
        float midY = r.height() / 2 + y;
        pts[0] = new Point(midX, y);
        pts[1] = new Point(right, midY);
        pts[2] = new Point(midX, bottom);
        pts[3] = new Point(x, midY);
        Path2 graphicsPath = new Path2();
        graphicsPath.addPolygon(pts);
        // horizontal segment through the middle
        graphicsPath.addLine(x, midY, right, midY);
        return graphicsPath;
    }
}
