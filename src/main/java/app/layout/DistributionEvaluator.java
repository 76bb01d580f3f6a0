package app.layout;

/**
 * The lognormal distribution's cumulative probability (LOGNORM.DIST): the normal probability of
 * ln x with mean mu and standard deviation sigma. failed[0] is set when the arguments allow no
 * value (x or sigma not positive) and cleared otherwise.
 */
final class DistributionEvaluator {

    private DistributionEvaluator() {
    }

    static double evaluate(double x, double mu, double sigma, boolean[] failed) {
        if (x <= 0.0 || sigma <= 0.0) {
            failed[0] = true;
            return 0.0;
        }
        failed[0] = false;
        return NormalDistribution.standardNormalCdf((Math.log(x) - mu) / sigma);
    }
}
