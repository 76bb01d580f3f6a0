package app.core;

/**
 * Lengths along paths: the path's line segments as they are, its cubic curves flattened into
 * CURVE_STEPS chords.
 */
public final class PathMeasures {

    /**
     * The number of chords a cubic curve is measured by.
     */
    static final int CURVE_STEPS = 32;

    private PathMeasures() {
    }

    /**
     * The length of the path: the sum of the lengths of its segments.
     */
    public static float measure(Path2 path) {
        LongList points = flatten(path);
        float length = 0f;
        for (int i = 1; i < points.size(); i++) {
            length += FixedMath.distance(points.get(i - 1), points.get(i));
        }
        return length;
    }

    /**
     * The path as one polyline of packed points: the points of its line segments and
     * CURVE_STEPS + 1 points along each cubic curve, in order.
     */
    static LongList flatten(Path2 path) {
        LongList points = new LongList();
        for (TreeNode6 segment : path.getSegments()) {
            if (segment instanceof LineSegment) {
                LongList vertices = ((LineSegment) segment).getPoints();
                for (int i = 0; i < vertices.size(); i++) {
                    points.add(vertices.get(i));
                }
            } else if (segment instanceof PackedColor) {
                PackedColor curve = (PackedColor) segment;
                for (int i = 0; i <= CURVE_STEPS; i++) {
                    points.add(curve.interpolateLong((float) i / CURVE_STEPS));
                }
            }
        }
        return points;
    }
}
