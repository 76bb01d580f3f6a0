package app.layout2;

final class PolarSineFunction implements DoubleTernaryOperator {
    @Override // app.layout2.DoubleTernaryOperator
    public final double apply(double d, double d2, double d3) {
        return Math.sin(Math.atan2(d3, d2)) * d;
    }

    PolarSineFunction() {
    }
}
