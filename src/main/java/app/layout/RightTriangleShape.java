/*
 * Draws a right triangle for a shape: createPath builds a closed three-line path from
 * originX/originY and the rectangle's width and height, and the shape's zoom value picks which
 * corner holds the right angle.
 */
package app.layout;


/**
 * Right triangle shape whose corner depends on the item's orientation.
 */
class RightTriangleShape extends BaseBorder {

    /**
     * Creates a shape node with the given owner and position.
     */
    RightTriangleShape(Canvas2 parent, float left, float top,
            BorderStyle2 style) {
        super(parent, left, top, style);
    }

    /**
     * Builds a triangular path.
     */
    @Override
    Path2 createPath(Rect3 r) {
        Path2 path = new Path2();
        Point pts[] = new Point[3];
        // Zoom 1 puts the right angle at bottom-left, 2 at top-left, 3 at top-right and 4 at
        // bottom-right; with origin (0,0) and a 10x6 rectangle, case 3 gives (0,0), (10,0),
        // (10,6).
        switch (super.shape.zoom) {
        case 1:
            pts[0] = new Point(originX, originY);
            pts[1] = new Point(originX + r.getWidth(),
                    originY + r.getHeight());
            pts[2] = new Point(originX, originY + r.getHeight());
            break;
        case 2:
            pts[0] = new Point(originX, originY);
            pts[1] = new Point(originX + r.getWidth(), originY);
            pts[2] = new Point(originX, originY + r.getHeight());
            break;
        case 3:
            pts[0] = new Point(originX, originY);
            pts[1] = new Point(originX + r.getWidth(), originY);
            pts[2] = new Point(originX + r.getWidth(), originY
                    + r.getHeight());
            break;
        case 4:
            pts[0] = new Point(originX + r.getWidth(), originY);
            pts[1] = new Point(originX + r.getWidth(), originY
                    + r.getHeight());
            pts[2] = new Point(originX, originY + r.getHeight());
            break;
        }
        // The edges run pts[0] to pts[1] to pts[2] and back to pts[0], so the triangle's outline
        // is unbroken before the figure is closed.
        path.addLine(pts[0], pts[1]);
        path.addLine(pts[1], pts[2]);
        path.addLine(pts[2], pts[0]);
        path.closeFigure();
        return path;
    }
}
