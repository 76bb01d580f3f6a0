package app.core;

/**
 * Geometry helpers for arcs on the ellipse inscribed in a rectangle.
 * The angles handed to {@link ArcPath} are in degrees.
 */
public final class ArcGeometry {

    // ---------------------------------------------------------------
    // arcFromPoints / arcFromPointsMode
    // ---------------------------------------------------------------

    /**
     * Computes an {@link ArcPath} between two points lying on the bounding ellipse.
     * Uses mode 2 (shortest sweep).
     *
     * @param rect      bounding rectangle of the ellipse
     * @param startPoint start point (must lie on the ellipse)
     * @param endPoint   end point (must lie on the ellipse)
     * @return computed arc path
     */
    public static ArcPath arcFromPoints(Rectangle rect, long startPoint, long endPoint) {
        return arcFromPointsMode(rect, startPoint, endPoint, 2);
    }

    /**
     * Computes an {@link ArcPath} between two points with explicit direction mode.
     *
     * @param rect       bounding rectangle of the ellipse
     * @param startPoint start point in absolute coordinates
     * @param endPoint   end point in absolute coordinates
     * @param mode       direction mode: 0 = positive sweep, 1 = negative sweep,
     *                   2 = shortest sweep
     * @return computed arc path
     */
    public static ArcPath arcFromPointsMode(Rectangle rect, long startPoint, long endPoint, int mode) {
        // Center = origin + semi-axes
        long semiAxes = FloatPacker.pack(rect.getWidth() / 2.0f, rect.getHeight() / 2.0f);
        long center = PackedPoint.pack(
                rect.getX() + Float.intBitsToFloat((int)(semiAxes & 0xFFFFFFFFL)),
                rect.getY() + FloatPacker.highFloat(semiAxes));

        // Start angle: atan2(startPoint.getY() - center.getY(), startPoint.getX() - center.getX())
        double startAngle = Math.atan2(
                PackedPoint.getY(startPoint) - PackedPoint.getY(center),
                Float.intBitsToFloat((int)(startPoint & 0xFFFFFFFFL)) - Float.intBitsToFloat((int)(center & 0xFFFFFFFFL)));

        // End angle: atan2(endPoint.getY() - center.getY(), endPoint.getX() - center.getX())
        double endAngle = Math.atan2(
                PackedPoint.getY(endPoint) - PackedPoint.getY(center),
                Float.intBitsToFloat((int)(endPoint & 0xFFFFFFFFL)) - Float.intBitsToFloat((int)(center & 0xFFFFFFFFL)));

        double delta;

        if (mode == 0) {
            // Positive sweep
            delta = endAngle;
            if (endAngle < startAngle) {
                delta += 2.0 * Math.PI;
            }
            delta -= startAngle;

        } else if (mode == 1) {
            // Negative sweep
            double startAdj = startAngle;
            if (endAngle > startAngle) {
                startAdj += 2.0 * Math.PI;
            }
            delta = endAngle - startAdj;

        } else {
            delta = endAngle - startAngle;
        }

        double sweepDeg;
        if (delta == 0.0) {
            sweepDeg = 360.0;  // full circle
        } else {
            if (mode == 2) {
                delta = normalizeAngle(delta);
            }
            sweepDeg = MathUtil.toDegrees(delta);
        }

        double startDeg = MathUtil.toDegrees(startAngle);

        return new ArcPath(rect, startDeg, sweepDeg);
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    /**
     * Normalizes a signed angle delta to the range [-π, π].
     */
    private static double normalizeAngle(double delta) {
        if (delta > Math.PI) {
            return delta - 2.0 * Math.PI;
        }
        if (delta < -Math.PI) {
            return delta + 2.0 * Math.PI;
        }
        return delta;
    }

}
