package app.core;

/**
 * Geometry helpers over packed points (see {@link PackedPoint}).
 */
public final class GeometryUtil {
    private GeometryUtil() {
    }

    /** The smallest rectangle holding every point; EMPTY for no points. */
    public static Rectangle rectFromPoints(long[] points) {
        if (points.length == 0) {
            return Rectangle.EMPTY;
        }
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        for (long p : points) {
            float x = Float.intBitsToFloat((int) p);
            float y = PackedPoint.getY(p);
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        return Rectangle.fromLtrb(left, top, right, bottom);
    }
}
