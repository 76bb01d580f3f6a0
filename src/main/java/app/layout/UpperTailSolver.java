package app.layout;

/**
 * Newton's method for the value whose chi-square upper-tail probability with df degrees of freedom
 * is p: evaluateDerivative gives the upper tail minus p and its derivative, minus the chi-square
 * density.
 */
final class UpperTailSolver extends RootSolver {
    private final double df;
    private final double p;

    UpperTailSolver(double df, double p) {
        this.df = df;
        this.p = p;
    }

    @Override
    protected double evaluate(double x) {
        if (x <= 0.0) {
            return 1.0 - this.p;
        }
        return 1.0 - SpecialFunctions.incompleteGamma(0.5 * this.df, 0.5 * x) - this.p;
    }

    @Override
    protected void evaluateDerivative(double x, double[] values) {
        values[0] = this.evaluate(x);
        double k = 0.5 * this.df;
        double density = x <= 0.0 ? 0.0
                : Math.exp((k - 1.0) * Math.log(x) - 0.5 * x - k * Math.log(2.0) - SpecialFunctions.logGamma(k));
        values[1] = -density;
    }
}
