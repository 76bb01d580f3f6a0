/*
 * Draws a ten-sided outline whose vertices sit at fixed fractions of the bounds' width and height,
 * measured from the shape's own x and y. It also shrinks the text rectangle to the part inside the
 * slanted corners before the base class adjusts it further.
 */
package app.layout;


class CalloutShape3 extends WidgetRenderer {

    CalloutShape3(Canvas2 parent, float x, float y, ShapeLayout newParent) {
        super(parent, x, y, newParent);
    }

    @Override
    Rect3 getAdjustedRect(Rect3 bounds) {
        // These insets match the vertices at 0.1/0.9 of the width and 0.19/0.81 of the height. A
        // 100 by 100 rectangle moves to x+10, y+19 and becomes 80 by 62. The passed rectangle is
        // changed in place.
        float hOffset = bounds.getWidth() * 0.1F;
        float vOffset = bounds.getHeight() * 0.19F;
        bounds.setX(bounds.getX() + hOffset);
        bounds.setY(bounds.getY() + vOffset);
        bounds.setWidth(bounds.getWidth() - hOffset * 2.0f);
        bounds.setHeight(bounds.getHeight() - vOffset * 2.0f);
        return super.getAdjustedRect(bounds);
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 shape = new Path2();
        // The origin comes from the shape's x and y; bounds supply only the size.
        float x1 = this.x;
        float y1 = this.y;
        float x2 = bounds.getWidth();
        float y2 = bounds.getHeight();

        Point[] points = new Point[] {
            new Point(x1 + 0.34F * x2, y1),
            new Point(x1 + 0.66F * x2, y1),
            new Point(x1 + 0.9F * x2, y1 + 0.19F * y2),
            new Point(x1 + x2, y1 + 0.5F * y2),
            new Point(x1 + 0.9F * x2, y1 + 0.81F * y2),
            new Point(x1 + 0.66F * x2, y1 + y2),
            new Point(x1 + 0.34F * x2, y1 + y2),
            new Point(x1 + 0.1F * x2, y1 + 0.81F * y2),
            new Point(x1, y1 + 0.5F * y2),
            new Point(x1 + 0.1F * x2, y1 + 0.19F * y2)
        };

        // Ten edges join consecutive points, and the last one leads back to point 0 before the
        // figure is closed.
        shape.addLine(points[0], points[1]);
        shape.addLine(points[1], points[2]);
        shape.addLine(points[2], points[3]);
        shape.addLine(points[3], points[4]);
        shape.addLine(points[4], points[5]);
        shape.addLine(points[5], points[6]);
        shape.addLine(points[6], points[7]);
        shape.addLine(points[7], points[8]);
        shape.addLine(points[8], points[9]);
        shape.addLine(points[9], points[0]);
        shape.closeFigure();
        return shape;
    }
}
