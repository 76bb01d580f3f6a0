package app.layout;

/**
 * The gamma distribution of a shape and a scale (ParametricFunction's cycle length): its upper
 * tail and its density -- the function and, negated, the derivative that ParametricFunction's
 * Newton solver (RootSolver.newtonRefine) needs to find the value whose upper tail is a given
 * probability, as UpperTailSolver does for the chi-square distribution.
 */
final class ParametricMath {

    private ParametricMath() {
    }

    /** P(X > x) for X ~ Gamma(shape, scale); 1 at or below 0. */
    static double evaluate(double x, double scale, double shape) {
        if (x <= 0.0) {
            return 1.0;
        }
        return 1.0 - SpecialFunctions.incompleteGamma(shape, x / scale);
    }

    /** The density of Gamma(shape, scale) at x; 0 at or below 0. */
    static double slope(double x, double scale, double shape) {
        if (x <= 0.0) {
            return 0.0;
        }
        return Math.exp((shape - 1.0) * Math.log(x) - x / scale - shape * Math.log(scale)
                - SpecialFunctions.logGamma(shape));
    }
}
