/*
 * Finds the root of a power-law equation with the inherited Newton solver: create stores the
 * coefficients, runs solve from a start value, and returns the root as a number operand or a
 * numeric error.
 */
package app.layout;

class PowerLawCurve extends NewtonSolver {
    private double alpha;
    private double c;
    private double k;
    private double beta;
    private double n;

    static Operand create(double n, double k, double alpha, double beta, double c, double startValue) {
        PowerLawCurve eq = new PowerLawCurve();
        eq.alpha = n;
        eq.c = k;
        eq.k = alpha;
        eq.beta = beta;
        eq.n = c;
        // When solve reports failure, the caller gets ErrorValue.NUM instead of a number.
        if (eq.solve(startValue, 1.0E-7d, 20)) {
            return new NumberValue2(eq.root);
        }
        return ErrorValue.NUM;
    }

    /**
     * Computes beta + c(nx+1)((1+x)^alpha - 1)/x + k(1+x)^alpha; for example, alpha 2, c 1, n 0, k
     * 0 and beta 0 at x = 0.1 give 0.21/0.1 = 2.1, and x = 0 divides by zero.
     */
    @Override
    public double valueAt(double x) {
        double kTerm = k * Math.pow(1.0d + x, alpha);
        double offset = this.beta;
        double scale = this.c * ((n * x) + 1.0d);
        double growth = Math.pow(1.0d + x, alpha);
        double value = offset + (((scale * (growth - 1.0d)) / x) + kTerm);
        return value;
    }

    @Override
    protected boolean isBracketed(double x1, double x2) {
        return false;
    }

    /**
     * Like valueAt, this has no value at x = 0, where the c/x and c/(x*x) terms divide by zero.
     */
    @Override
    public double derivative(double x) {
        double pow = Math.pow(1.0d + x, alpha - 1.0d);
        double coefficient = c;
        double powFactor = (((k * alpha) + (alpha * coefficient * (n + (1.0d / x)))) - (coefficient / x)) - (coefficient / (x * x));
        double tailTerm = coefficient / (x * x);
        return powFactor * pow + tailTerm;
    }

    @Override
    protected boolean isWithinTolerance(double x1, double x2) {
        return true;
    }
}
