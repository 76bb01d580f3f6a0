/*
 * Offsets a closed outline of packed points by a radius through a PathOffsetter and returns the
 * result as packed points again. transformLongs builds a one-contour path and clamps the radius to
 * half the smaller bounding-box side. It runs the offsetter once or, on retry, with a shrinking
 * radius until exactly one contour comes back. It then reverses the result when the input's
 * orientation test was false and, when the point count is unchanged, rotates it to start near the
 * input's first corner. The offsetter is shared state, filled per call and cleared before each
 * return.
 */
package app.layout2;

final class PathSmoother implements ArrayTransform {
    private app.core.PathOffsetter spline = new app.core.PathOffsetter();

    public PathSmoother() {
        spline.setLimit(5.0);
    }

    private static app.core.DefaultSequence buildPath(long[] points) {
        app.core.DefaultSequence path = new app.core.DefaultSequence((byte) 0);
        app.core.VfCollection pointList = new app.core.VfCollection(points.length);
        
        // Each long packs one point: x is the float whose bits are the low 32 bits, and y is read
        // by PackedPoint.getY.
        for (int i = 0; i < points.length; i++) {
            pointList.add(new app.core.LongPoint(
                Float.intBitsToFloat((int)points[i]),
                app.core.PackedPoint.getY(points[i])
            ));
        }
        
        path.add(pointList);
        return path;
    }

    /**
     * Returns a copy that starts at offset and wraps around. For example, [a,b,c,d] with offset 1
     * gives [b,c,d,a]; offset 0 gives a plain copy.
     */
    private static long[] rotate(long[] array, int offset) {
        long[] rotated = new long[array.length];
        int idx = 0;
        for (int i = offset; i < array.length; i++) {
            rotated[idx++] = array[i];
        }
        for (int i = 0; i < offset; i++) {
            rotated[idx++] = array[i];
        }
        return rotated;
    }

    /**
     * Linear scan in which ties keep the earlier index; an empty array yields 0.
     */
    private static int nearestIndex(long[] path, long refPoint) {
        double minDist = Double.MAX_VALUE;
        int minIdx = 0;
        for (int i = 0; i < path.length; i++) {
            double dist = app.core.FixedMath.distance(path[i], refPoint);
            if (minDist > dist) {
                minIdx = i;
                minDist = dist;
            }
        }
        return minIdx;
    }

    /**
     * Caps the radius at half the smaller side of the path's bounding box. For example, a 40 by 10
     * box caps any radius above 5 to 5.
     */
    private static float clampRadius(app.core.DefaultSequence path, float maxRadius) {
        app.core.LongQuad bounds = app.core.Triangulator.boundsOf(path);
        float width = bounds.word2 - bounds.word0;
        float height = bounds.word3 - bounds.word1;
        float minDim = Math.min(height, width) / 2.0F;
        if (maxRadius > minDim) {
            maxRadius = minDim;
        }
        return maxRadius;
    }

    /**
     * Needs at least two input points. The first point of the corner offset built from last, first
     * and second is the anchor, and the smoothed ring is rotated so its nearest point comes first.
     */
    private static long[] smooth(long[] smoothed, long[] original, float radius) {
        long first = original[0];
        long last = original[original.length - 1];
        long second = original[1];
        long midPoint = app.core.FixedMath.cornerOffset(last, first, second, radius)[0];
        int idx = nearestIndex(smoothed, midPoint);
        return rotate(smoothed, idx);
    }

    @Override
    public final long[] transformLongs(long[] shape, float radius, boolean retry) {
        app.core.DefaultSequence original = buildPath(shape);
        app.core.DefaultSequence smoothed = new app.core.DefaultSequence((byte) 0);
        boolean isClockwise = !app.core.PolygonClipper.orientation(original.get(0));
        // The offset distance is negated when orientation() returns true for the input contour.
        float radiusSign = isClockwise ? 1.0F : -1.0F;
        
        spline.addPaths(original);
        radius = clampRadius(original, radius);
        
        if (retry) {
            // Retry with smaller radii until the offset yields exactly one path
            while (smoothed.getCount() != 1 && radius > 0.0F) {
                spline.execute(smoothed, (double) (radius * radiusSign));
                if (smoothed.getCount() != 1) {
                    radius = radius - 2.0F;
                }
            }
        } else {
            spline.execute(smoothed, (double) (radius * radiusSign));
        }
        
        // No contour gives null; with more than one contour, only the first is kept.
        if (smoothed.getCount() == 0) {
            spline.clear();
            return null;
        }
        
        app.core.ObjectList<app.core.LongPoint> result = (app.core.VfCollection) smoothed.get(0);
        if (isClockwise) {
            result.reverse();
        }
        
        long[] coords = new long[result.getCount()];
        for (int i = 0; i < result.getCount(); i++) {
            app.core.LongPoint point = (app.core.LongPoint) result.get(i);
            coords[i] = app.core.PackedPoint.pack(point.x, point.y);
        }
        
        // Rotation happens only when offsetting kept the point count, and it uses the final,
        // possibly reduced, radius.
        if (shape.length == coords.length) {
            coords = smooth(coords, shape, radius);
        }
        
        spline.clear();
        return coords;
    }
}
