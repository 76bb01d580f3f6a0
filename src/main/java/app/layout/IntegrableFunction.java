package app.layout;

/**
 * A function of one variable that can be integrated numerically over an interval: adaptive
 * Simpson's rule, refining each half until its two estimates agree within the tolerance.
 */
abstract class IntegrableFunction {
    private static final int MAX_DEPTH = 50;

    /** The function's value at x. */
    abstract double value(double x);

    /** The integral from a to b, to within about tolerance (relative to the size of the result). */
    double integrate(double a, double b, double tolerance) {
        double fa = this.value(a);
        double fb = this.value(b);
        double m = (a + b) / 2.0;
        double fm = this.value(m);
        double whole = (b - a) / 6.0 * (fa + 4.0 * fm + fb);
        return this.refine(a, b, fa, fm, fb, whole, Math.max(tolerance, 1e-15), MAX_DEPTH);
    }

    private double refine(double a, double b, double fa, double fm, double fb, double whole, double tolerance, int depth) {
        double m = (a + b) / 2.0;
        double lm = (a + m) / 2.0;
        double rm = (m + b) / 2.0;
        double flm = this.value(lm);
        double frm = this.value(rm);
        double left = (m - a) / 6.0 * (fa + 4.0 * flm + fm);
        double right = (b - m) / 6.0 * (fm + 4.0 * frm + fb);
        double delta = left + right - whole;
        if (depth <= 0 || Math.abs(delta) <= 15.0 * tolerance * Math.max(1.0, Math.abs(left + right))) {
            return left + right + delta / 15.0;
        }
        return this.refine(a, m, fa, flm, fm, left, tolerance, depth - 1)
                + this.refine(m, b, fm, frm, fb, right, tolerance, depth - 1);
    }
}
