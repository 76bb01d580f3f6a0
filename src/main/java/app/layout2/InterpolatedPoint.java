package app.layout2;

import app.core.PackedPoint;

/**
 * Points on the straight line through two packed points (x in the low float, y in the high
 * float), found by their x: chart lines fill gaps between known values this way and splines add
 * phantom knots beyond their ends.
 */
final class InterpolatedPoint {

    private InterpolatedPoint() {
    }

    /**
     * The packed point at x on the line through a and b; x outside the two extrapolates. Equal x
     * of a and b give a's y.
     */
    static long atX(long a, long b, double x) {
        float ax = Float.intBitsToFloat((int) a);
        float bx = Float.intBitsToFloat((int) b);
        float ay = PackedPoint.getY(a);
        float by = PackedPoint.getY(b);
        if (bx == ax) {
            return PackedPoint.pack((float) x, ay);
        }
        double t = (x - ax) / (bx - ax);
        return PackedPoint.pack((float) x, (float) (ay + (by - ay) * t));
    }
}
