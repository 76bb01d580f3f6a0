/*
 * Draws a shape as a horizontal band across the middle of its box and lays its text inside that
 * band. newAppearance takes the band thickness from the first data-source entry, or else from a
 * default fraction of the shorter side. It builds a closed rectangle from 13.5% to 86.5% of the
 * width and stores it as the text bounds. renderContent draws the text in whatever bounds were
 * last stored.
 */
package app.layout;


class BubbleShape extends WidgetRenderer {
    private Rect3 textBounds = new Rect3();

    BubbleShape(Canvas2 canvas2, float x, float y, ShapeLayout shapeLayout) {
        super(canvas2, x, y, shapeLayout);
        // Until newAppearance builds a band, text is laid out over the whole layout area at (x,
        // y).
        this.textBounds = new Rect3(x, y, shapeLayout.getBounds().getWidth(), shapeLayout.getBounds().getHeight());
    }

    @Override // app.layout.WidgetRenderer
    Path2 newAppearance(Rect3 rect3) {
        float thickness;
        Path2 path2 = new Path2();
        Point[] points = new Point[12];
        // The adjust value is given in 1/100000 of the shorter side.
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            thickness = Math.min(rect3.getWidth(), rect3.getHeight()) * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f;
        } else {
            // By default the band is 0.24153 of the shorter side, so a 200 by 100 box gives a band
            // about 24.15 thick.
            thickness = Math.min(rect3.getWidth(), rect3.getHeight()) * 0.24153f;
        }
        // A zero or negative thickness draws only the midline and leaves the text bounds
        // unchanged.
        if (thickness <= 0.0f) {
            points[0] = new Point(rect3.getWidth() * 0.135f + this.x, rect3.getHeight() / 2.0f + this.y);
            points[2] = new Point(rect3.getWidth() * 0.865f + this.x, rect3.getHeight() / 2.0f + this.y);
            path2.addLine(points[0], points[2]);
            path2.startFigure();
        } else {
            // Example: a 200 by 100 box with thickness 20 gives corners at x 27 and 173 and y 40
            // and 60, each offset by (x, y).
            points[0] = new Point(rect3.getWidth() * 0.135f + this.x, (rect3.getHeight() - thickness) / 2.0f + this.y);
            points[5] = new Point(rect3.getWidth() * 0.865f + this.x, (rect3.getHeight() - thickness) / 2.0f + this.y);
            points[6] = new Point(rect3.getWidth() * 0.865f + this.x, (rect3.getHeight() - thickness) / 2.0f + thickness + this.y);
            points[11] = new Point(rect3.getWidth() * 0.135f + this.x, (rect3.getHeight() - thickness) / 2.0f + thickness + this.y);
            path2.addLine(points[0], points[5]);
            path2.addLine(points[5], points[6]);
            path2.addLine(points[6], points[11]);
            path2.addLine(points[11], points[0]);
            path2.closeFigure();
            this.textBounds = new Rect3(points[0].getX(), points[0].getY(), points[6].getX() - points[0].getX(), points[6].getY() - points[0].getY());
        }
        return path2;
    }

    @Override // app.layout.WidgetRenderer
    void renderContent() {
        super.drawWidgetText(this.textBounds);
    }
}
