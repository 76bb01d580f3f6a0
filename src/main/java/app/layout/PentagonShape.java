/*
 * Draws a five-point outline whose point faces up for zoom values 2 and 3 and down for 1 and 4,
 * and shrinks the text rectangle so text stays in the rectangular part.
 */
package app.layout;


class PentagonShape extends WidgetRenderer {
    PentagonShape(Canvas2 target, float x, float y, ShapeLayout layoutItem) {
        super(target, x, y, layoutItem);
    }

    private Rect3 adjustTextRect(Rect3 rect) {
        float x = rect.getX();
        float y = rect.getY();
        // The text box keeps 80% of the height. For zoom 2 or 3 it moves down by 20% to sit under
        // the top point, so height 100 gives y + 20 to y + 100. Otherwise it spans y to y + 80,
        // above the bottom point.
        if (this.shape.zoom == 2 || this.shape.zoom == 3) {
            y = rect.getY() + (rect.getHeight() * 0.2f);
        }
        return new Rect3(x, y, rect.getWidth(), rect.getHeight() * 0.8f);
    }

    @Override
    void drawWidgetText(Rect3 rect) {
        super.drawWidgetText(adjustTextRect(rect));
    }

    @Override
    Path2 newAppearance(Rect3 rect) {
        float x = rect.getX();
        float y = rect.getY();
        float width = rect.getWidth();
        float height = rect.getHeight();
        Point[] pointArr = new Point[5];
        int zoom = this.shape.zoom;
        // The tip is centred horizontally, and the side corners are 20% of the height from that
        // end.
        if (zoom == 2 || zoom == 3) {
            pointArr[0] = new Point(x, (height * 0.2f) + y);
            pointArr[1] = new Point(x + (width * 0.5f), y);
            pointArr[2] = new Point(x + width, (0.2f * height) + y);
            pointArr[3] = new Point(x + width, y + height);
            pointArr[4] = new Point(x, y + height);
        } else if (zoom == 1 || zoom == 4) {
            pointArr[0] = new Point(x, y);
            pointArr[1] = new Point(x + width, y);
            pointArr[2] = new Point(x + width, y + (height * 0.8f));
            pointArr[3] = new Point(x + (width * 0.5f), y + height);
            pointArr[4] = new Point(x, y + (height * 0.8f));
        }
        Path2 path2 = new Path2();
        path2.addPolygon(pointArr);
        return path2;
    }
}
