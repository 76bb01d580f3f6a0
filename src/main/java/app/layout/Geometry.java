package app.layout;

/**
 * Geometry of drawing paths.
 */
final class Geometry {

    private Geometry() {
    }

    /**
     * The smallest rectangle holding every point of path, curve control points included (so a
     * Bezier segment lies inside it); an empty path gives the empty rectangle at 0, 0.
     */
    static Rect3 getBounds(Path2 path) {
        Point[] points = path.getPoints();
        if (points.length == 0) {
            return new Rect3(0f, 0f, 0f, 0f);
        }
        float left = points[0].getX();
        float top = points[0].getY();
        float right = left;
        float bottom = top;
        for (int i = 1; i < points.length; i++) {
            float x = points[i].getX();
            float y = points[i].getY();
            if (x < left) {
                left = x;
            } else if (x > right) {
                right = x;
            }
            if (y < top) {
                top = y;
            } else if (y > bottom) {
                bottom = y;
            }
        }
        return new Rect3(left, top, right - left, bottom - top);
    }
}
