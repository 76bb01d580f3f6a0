/*
 * Draws a shape whose outline is a four-point polygon over the full rectangle, while its text goes
 * in a centered rectangle of half the size.
 */
package app.layout;


class InsetRectShape2 extends WidgetRenderer {

    InsetRectShape2(Canvas2 ctx, float scale, float angle, ShapeLayout widget) {
        super(ctx, scale, angle, widget);
    }

    /**
     * A quarter of the width and height is added to the origin; x 0 with width 100 gives x 25 with
     * width 50.
     */
    private Rect3 insetRect(Rect3 rect) {
        float px = rect.getX() + rect.getWidth() * (1.0f / 4.0f);
        float py = rect.getY() + rect.getHeight() * (1.0f / 4.0f);
        Rect3 shapeRect = new Rect3(px, py, rect.getWidth() / 2.0f,
                rect.getHeight() / 2.0f);
        return shapeRect;
    }

    @Override
    void drawWidgetText(Rect3 shapeRect) {
        super.drawWidgetText(insetRect(shapeRect));
    }

    @Override
    Path2 newAppearance(Rect3 shapeRect) {
        float px = shapeRect.getX();
        float py = shapeRect.getY();
        float width = shapeRect.getWidth();
        float height = shapeRect.getHeight();
        Point[] points = new Point[4];

        // The corners are listed top-left, top-right, bottom-left, bottom-right, and the polygon
        // takes them in that order.
        int count = 0;
        points[count++] = new Point(px, py);
        points[count++] = new Point(px + width, py);
        points[count++] = new Point(px, py + height);
        points[count++] = new Point(px + width, py + height);
        Path2 shapePath = new Path2();
        shapePath.addPolygon(points);
        return shapePath;
    }

}
