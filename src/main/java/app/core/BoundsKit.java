package app.core;

/**
 * Tight bounds of a cubic segment: its end points and the points where the curve turns in x or
 * in y (the roots of the derivative inside 0 &lt; t &lt; 1).
 */
final class BoundsKit {

    /** The bounding box of the cubic segment (control points only count where the curve reaches). */
    Rectangle compute(PackedColor curve) {
        float[] xs = {x(curve.getPosition()), x(curve.getSecond()),
                x(curve.getThird()), x(curve.getLength())};
        float[] ys = {PackedPoint.getY(curve.getPosition()), PackedPoint.getY(curve.getSecond()),
                PackedPoint.getY(curve.getThird()), PackedPoint.getY(curve.getLength())};
        long[] points = new long[6];
        int count = 0;
        points[count++] = curve.getPosition();
        points[count++] = curve.getLength();
        double[] roots = new double[4];
        int rootCount = turningPoints(xs, roots, 0);
        rootCount = turningPoints(ys, roots, rootCount);
        for (int i = 0; i < rootCount; i++) {
            double t = roots[i];
            points[count++] = PackedPoint.pack((float) at(xs, t), (float) at(ys, t));
        }
        long[] used = new long[count];
        System.arraycopy(points, 0, used, 0, count);
        return FixedMath.boundingBox(used);
    }

    /** The x of a packed point: the float in its low 32 bits. */
    private static float x(long point) {
        return Float.intBitsToFloat((int) point);
    }

    /** The coordinate at t of the cubic with these four coordinates. */
    private static double at(float[] c, double t) {
        double u = 1 - t;
        return u * u * u * c[0] + 3 * u * u * t * c[1] + 3 * u * t * t * c[2] + t * t * t * c[3];
    }

    /** Adds to roots (from count on) the t in (0, 1) where the coordinate's derivative is zero. */
    private static int turningPoints(float[] c, double[] roots, int count) {
        // The derivative / 3 is a t^2 + b t + k.
        double a = -c[0] + 3 * c[1] - 3 * c[2] + c[3];
        double b = 2 * (c[0] - 2 * c[1] + c[2]);
        double k = c[1] - c[0];
        if (Math.abs(a) < 1e-12) {
            if (Math.abs(b) > 1e-12) {
                count = addRoot(-k / b, roots, count);
            }
            return count;
        }
        double disc = b * b - 4 * a * k;
        if (disc < 0) {
            return count;
        }
        double sq = Math.sqrt(disc);
        count = addRoot((-b + sq) / (2 * a), roots, count);
        return addRoot((-b - sq) / (2 * a), roots, count);
    }

    private static int addRoot(double t, double[] roots, int count) {
        if (t > 0 && t < 1) {
            roots[count++] = t;
        }
        return count;
    }
}
