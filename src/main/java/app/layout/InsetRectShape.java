/*
 * Renders a widget whose text is drawn in the middle half of its view rectangle and whose
 * appearance is a four-point polygon on the rectangle's corners.
 */
package app.layout;


class InsetRectShape extends WidgetRenderer {

    InsetRectShape(Canvas2 app, float x2, float y2, ShapeLayout style) {
        super(app, x2, y2, style);
    }

    /**
     * Example: a 100x40 rect at (0,0) gives a 50x20 box at (25,10), leaving a quarter-size margin
     * on each side.
     */
    private Rect3 insetRect(Rect3 viewRect) {
        return new Rect3(
                viewRect.x() + viewRect.width() / 4.0F,
                viewRect.y() + viewRect.height() / 4.0F,
                viewRect.width() / 2.0F,
                viewRect.height() / 2.0F);
    }

    @Override
    void drawWidgetText(Rect3 viewRect) {
        super.drawWidgetText(insetRect(viewRect));
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        float rx = rect.x();
        float ry = rect.y();
        float rw = rect.width();
        float rh = rect.height();
        Path2 path = new Path2();
        // The corners are given in the order top-left, top-right, bottom-left, bottom-right.
        path.addPolygon(new Point[] {
            new Point(rx, ry),
            new Point(rx + rw, ry),
            new Point(rx, ry + rh),
            new Point(rx + rw, ry + rh)
        });
        return path;
    }
}
