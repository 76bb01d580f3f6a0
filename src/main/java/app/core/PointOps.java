package app.core;

/**
 * Points along paths, measured the way PathMeasures measures them.
 */
public final class PointOps {

    private PointOps() {
    }

    /**
     * The packed point at the given distance along the path from its start, clamped to the
     * path's first and last points; 0 (the origin) for a path without points.
     */
    public static long offset(Path2 path, float distance) {
        LongList points = PathMeasures.flatten(path);
        if (points.size() == 0) {
            return 0L;
        }
        if (distance <= 0f) {
            return points.get(0);
        }
        float walked = 0f;
        for (int i = 1; i < points.size(); i++) {
            long a = points.get(i - 1);
            long b = points.get(i);
            float step = FixedMath.distance(a, b);
            if (walked + step >= distance && step > 0f) {
                return FixedMath.interpolate(a, b, distance - walked);
            }
            walked += step;
        }
        return points.get(points.size() - 1);
    }
}
