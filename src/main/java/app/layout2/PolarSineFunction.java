/*
 * Returns radius times the sine of the angle of (x, y); radius 2 at (0, 1) gives 2.
 */
package app.layout2;

final class PolarSineFunction implements DoubleTernaryOperator {
    @Override // app.layout2.DoubleTernaryOperator
    public final double apply(double radius, double x, double y) {
        return Math.sin(Math.atan2(y, x)) * radius;
    }

    PolarSineFunction() {
    }
}
