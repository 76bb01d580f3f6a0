/*
 * Builds the appearance path for a shape as its bounding rectangle plus one line segment in a
 * separate figure. The endpoints come from four data-source entries read as fractions of 100000 of
 * the content size, or from fixed defaults when there are none. They are mirrored around the
 * content centre when the shape is reversed or flipped, and finally shifted by the left and top of
 * the bounds.
 */
package app.layout;


class ShapeRenderer extends WidgetRenderer {
    ShapeRenderer(Canvas2 canvas2, float x, float y, ShapeLayout layout) {
        super(canvas2, x, y, layout);
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        float x1;
        float y1;
        float x2;
        float y2;
        Path2 path = new Path2();
        float left = bounds.getLeft();
        float top = bounds.getTop();
        float boundsWidth = bounds.getWidth();
        float boundsHeight = bounds.getHeight();
        // The defaults for content 80 high and 200 wide are y1 15, x1 about -16.7, y2 90 and x2
        // about -76.7.
        if (this.shape.getDataSource() == null || this.shape.getDataSource().entries.size() <= 0) {
            y1 = this.shape.getContentHeight() * 0.1875f;
            x1 = this.shape.getContentWidth() * -0.08333f;
            y2 = this.shape.getContentHeight() * 1.125f;
            x2 = this.shape.getContentWidth() * -0.38333f;
        } else {
            // A non-empty source is read at positions 0 to 3 in the order y1, x1, y2, x2; an entry
            // of 50000 gives half the content height or width.
            y1 = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f) * this.shape.getContentHeight();
            x1 = (AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000.0f) * this.shape.getContentWidth();
            y2 = (AngleMath.toFloat(this.shape.getDataSource().entries.get(2)) / 100000.0f) * this.shape.getContentHeight();
            x2 = (AngleMath.toFloat(this.shape.getDataSource().entries.get(3)) / 100000.0f) * this.shape.getContentWidth();
        }
        Point center = new Point(this.shape.getContentWidth() / 2.0f, this.shape.getContentHeight() / 2.0f);
        // mirror the points around the center
        if (this.shape.isReversed()) {
            // Mirroring maps x to 2cx - x, so with width 200 an x1 of -16.7 becomes 216.7.
            float dx1 = center.getX() - x1;
            float dx2 = center.getX() - x2;
            x1 = center.getX() + dx1;
            x2 = center.getX() + dx2;
        }
        if (this.shape.isFlipped()) {
            float dy1 = center.getY() - y1;
            float dy2 = center.getY() - y2;
            y1 = center.getY() + dy1;
            y2 = center.getY() + dy2;
        }
        // Both branches yield the same rectangle and line, since the added 0.0f terms change
        // nothing.
        if (this.shape.vertical) {
            path.addRectangle(new Rect3(left, top, boundsWidth, boundsHeight));
            path.startFigure();
            path.addLine(x1 + left, y1 + top, x2 + left, y2 + top);
        } else {
            path.addRectangle(new Rect3(0.0f + left, 0.0f + top, boundsWidth, boundsHeight));
            path.startFigure();
            path.addLine((x1 + left) + 0.0f, (y1 + top) + 0.0f, (x2 + left) + 0.0f, (y2 + top) + 0.0f);
        }
        return path;
    }
}
