/*
 * Builds a closed eleven-point polygon for a bordered shape. Each point is a fixed fraction of the
 * bounds' width and height, offset from the renderer's origin. The constructor copies origin and
 * shape from the base class into final fields. createPath then reads the shape's zoom to choose a
 * point set. Only the width and height of bounds are used; the position always comes from the
 * origin captured at construction.
 */
package app.layout;


// Eleven-point outline; the widget's zoom value (1 to 4) selects one of four mirrored variants.
class BubbleShape2 extends BaseBorder {
    /** The base's originX under this renderer's name. */
    private final float offsetX;
    /** The base's originY under this renderer's name. */
    private final float offsetY;
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;

    /**
     * The base constructor runs first so that originX, originY and shape already hold the values
     * copied below.
     */
    BubbleShape2(Canvas2 graphics, float x, float y, BorderStyle2 border) {
        super(graphics, x, y, border);
        this.offsetX = this.originX;
        this.offsetY = this.originY;
        this.widget = this.shape;
    }

    @Override
    Path2 createPath(Rect3 bounds) {
        // The polygon is anchored at the renderer's origin, not at bounds.getX() or bounds.getY().
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        Point[] points = new Point[11];
        // If zoom is outside 1 to 4, no case matches, and addPolygon receives an array of eleven
        // null entries.
        switch (this.widget.zoom) {
            // With origin (10, 20) and bounds 100 by 50, point 0 is (10, 29) and point 6, the far
            // tip, is (110, 70).
            case 1:
                points[0] = new Point(offsetX, offsetY + 0.18F * height);
                points[1] = new Point(offsetX + 0.4F * width, offsetY);
                points[2] = new Point(offsetX + 0.6F * width, offsetY + 0.28F * height);
                points[3] = new Point(offsetX + 0.51F * width, offsetY + 0.32F * height);
                points[4] = new Point(offsetX + 0.77F * width, offsetY + 0.56F * height);
                points[5] = new Point(offsetX + 0.7F * width, offsetY + 0.6F * height);
                points[6] = new Point(offsetX + width, offsetY + height);
                points[7] = new Point(offsetX + 0.47F * width, offsetY + 0.7F * height);
                points[8] = new Point(offsetX + 0.59F * width, offsetY + 0.65F * height);
                points[9] = new Point(offsetX + 0.24F * width, offsetY + 0.46F * height);
                points[10] = new Point(offsetX + 0.35F * width, offsetY + 0.4F * height);
                break;
            // Case 2 is case 1 flipped top to bottom, with the sequence starting at the flipped
            // tip and running backwards: case 1's point 5 at (0.7, 0.6) becomes point 1 at (0.7,
            // 0.4).
            case 2:
                points[0] = new Point(offsetX + width, offsetY);
                points[1] = new Point(offsetX + 0.7F * width, offsetY + 0.4F * height);
                points[2] = new Point(offsetX + 0.77F * width, offsetY + 0.44F * height);
                points[3] = new Point(offsetX + 0.51F * width, offsetY + 0.68F * height);
                points[4] = new Point(offsetX + 0.6F * width, offsetY + 0.72F * height);
                points[5] = new Point(offsetX + 0.4F * width, offsetY + height);
                points[6] = new Point(offsetX, offsetY + 0.82F * height);
                points[7] = new Point(offsetX + 0.35F * width, offsetY + 0.6F * height);
                points[8] = new Point(offsetX + 0.24F * width, offsetY + 0.54F * height);
                points[9] = new Point(offsetX + 0.59F * width, offsetY + 0.35F * height);
                points[10] = new Point(offsetX + 0.47F * width, offsetY + 0.3F * height);
                break;
            // Case 3 mirrors case 2 left to right, with each x fraction becoming one minus itself,
            // so 0.77 becomes 0.23 while the order is kept.
            case 3:
                points[0] = new Point(offsetX, offsetY);
                points[1] = new Point(offsetX + 0.3F * width, offsetY + 0.4F * height);
                points[2] = new Point(offsetX + 0.23F * width, offsetY + 0.44F * height);
                points[3] = new Point(offsetX + 0.49F * width, offsetY + 0.68F * height);
                points[4] = new Point(offsetX + 0.4F * width, offsetY + 0.72F * height);
                points[5] = new Point(offsetX + 0.6F * width, offsetY + height);
                points[6] = new Point(offsetX + width, offsetY + 0.82F * height);
                points[7] = new Point(offsetX + 0.65F * width, offsetY + 0.6F * height);
                points[8] = new Point(offsetX + 0.76F * width, offsetY + 0.54F * height);
                points[9] = new Point(offsetX + 0.41F * width, offsetY + 0.35F * height);
                points[10] = new Point(offsetX + 0.53F * width, offsetY + 0.3F * height);
                break;
            // Case 4 mirrors case 1 left to right in the same point order, which moves the tip
            // from the bottom-right corner to the bottom-left.
            case 4:
                points[0] = new Point(offsetX + width, offsetY + 0.18F * height);
                points[1] = new Point(offsetX + 0.6F * width, offsetY);
                points[2] = new Point(offsetX + 0.4F * width, offsetY + 0.28F * height);
                points[3] = new Point(offsetX + 0.49F * width, offsetY + 0.32F * height);
                points[4] = new Point(offsetX + 0.23F * width, offsetY + 0.56F * height);
                points[5] = new Point(offsetX + 0.3F * width, offsetY + 0.6F * height);
                points[6] = new Point(offsetX, offsetY + height);
                points[7] = new Point(offsetX + 0.53F * width, offsetY + 0.7F * height);
                points[8] = new Point(offsetX + 0.41F * width, offsetY + 0.65F * height);
                points[9] = new Point(offsetX + 0.76F * width, offsetY + 0.46F * height);
                points[10] = new Point(offsetX + 0.65F * width, offsetY + 0.4F * height);
                break;
        }
        // closeFigure joins point 10 back to point 0, closing the outline.
        Path2 path = new Path2();
        path.addPolygon(points);
        path.closeFigure();
        return path;
    }
}
