package app.layout;

/**
 * Finds the value whose chi-square upper-tail probability with df degrees of freedom is a given
 * probability (CHIINV): evaluate gives the upper tail, which falls as x grows, as RootSolver.bisect
 * needs.
 */
final class QuantileSolver extends RootSolver {
    private final double df;

    QuantileSolver(double df) {
        this.df = df;
    }

    @Override
    protected double evaluate(double x) {
        if (x <= 0.0) {
            return 1.0;
        }
        return 1.0 - SpecialFunctions.incompleteGamma(0.5 * this.df, 0.5 * x);
    }
}
