package app.layout;

/**
 * The beta distribution: its cumulative probability on [0, 1], its density on [a, b] and the
 * inverse of the cumulative probability (BETA.DIST, BETA.INV and the distributions built on
 * them).
 */
final class BetaFunctions {

    private BetaFunctions() {
    }

    /** The probability of a value up to x (0 <= x <= 1) with shapes alpha and beta. */
    static double cdf(double x, double alpha, double beta) {
        return SpecialFunctions.incompleteBeta(Math.max(0.0, Math.min(1.0, x)), alpha, beta);
    }

    /** The density at x of the beta distribution with shapes alpha and beta over [a, b]. */
    static double density(double x, double alpha, double beta, double a, double b) {
        double width = b - a;
        double t = (x - a) / width;
        if (t <= 0.0 || t >= 1.0) {
            if ((t <= 0.0 && alpha < 1.0) || (t >= 1.0 && beta < 1.0)) {
                return Double.POSITIVE_INFINITY;
            }
            if ((t <= 0.0 && alpha == 1.0) || (t >= 1.0 && beta == 1.0)) {
                return Math.exp(-logBeta(alpha, beta)) / width;
            }
            return 0.0;
        }
        return Math.exp((alpha - 1.0) * Math.log(t) + (beta - 1.0) * Math.log(1.0 - t) - logBeta(alpha, beta)) / width;
    }

    /** The x in [0, 1] whose cumulative probability is p (bisection to 1e-14). */
    static double inverse(double p, double alpha, double beta) {
        if (p <= 0.0) {
            return 0.0;
        }
        if (p >= 1.0) {
            return 1.0;
        }
        double lower = 0.0;
        double upper = 1.0;
        double x = 0.5;
        for (int i = 0; i < 200 && upper - lower > 1e-14; i++) {
            x = (lower + upper) / 2.0;
            if (cdf(x, alpha, beta) < p) {
                lower = x;
            } else {
                upper = x;
            }
        }
        return x;
    }

    private static double logBeta(double a, double b) {
        return SpecialFunctions.logGamma(a) + SpecialFunctions.logGamma(b) - SpecialFunctions.logGamma(a + b);
    }
}
