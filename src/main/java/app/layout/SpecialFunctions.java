package app.layout;

/**
 * The special functions the statistical worksheet functions are built on: the logarithm of the
 * gamma function, the regularized incomplete gamma and beta functions, and the gamma density.
 * Standard numerical methods: the Lanczos approximation for ln Gamma, the series or continued
 * fraction (Lentz) for the incomplete functions, whichever converges faster for the arguments.
 */
final class SpecialFunctions {
    private static final int MAX_ITERATIONS = 1000;
    private static final double EPSILON = 1e-15;
    private static final double TINY = 1e-300;
    private static final double[] LANCZOS = {
        0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
        -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
        1.5056327351493116e-7};

    private SpecialFunctions() {
    }

    /** ln Gamma(x) for x > 0. */
    static double logGamma(double x) {
        if (x < 0.5) {
            // reflection: Gamma(x) Gamma(1 - x) = pi / sin(pi x)
            return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - logGamma(1.0 - x);
        }
        double z = x - 1.0;
        double sum = LANCZOS[0];
        for (int i = 1; i < LANCZOS.length; i++) {
            sum += LANCZOS[i] / (z + i);
        }
        double t = z + 7.5;
        return 0.5 * Math.log(2 * Math.PI) + (z + 0.5) * Math.log(t) - t + Math.log(sum);
    }

    /** The regularized lower incomplete gamma function P(a, x) = gamma(a, x) / Gamma(a). */
    static double incompleteGamma(double a, double x) {
        if (a <= 0.0 || x < 0.0) {
            throw new IllegalArgumentException("incompleteGamma(" + a + ", " + x + ")");
        }
        if (x == 0.0) {
            return 0.0;
        }
        double logPrefix = a * Math.log(x) - x - logGamma(a);
        if (x < a + 1.0) {
            // series
            double term = 1.0 / a;
            double sum = term;
            for (int n = 1; n < MAX_ITERATIONS; n++) {
                term *= x / (a + n);
                sum += term;
                if (Math.abs(term) < Math.abs(sum) * EPSILON) {
                    break;
                }
            }
            return Math.min(1.0, sum * Math.exp(logPrefix));
        }
        // continued fraction for the upper function Q(a, x)
        double b = x + 1.0 - a;
        double c = 1.0 / TINY;
        double d = 1.0 / b;
        double h = d;
        for (int i = 1; i < MAX_ITERATIONS; i++) {
            double an = -i * (i - a);
            b += 2.0;
            d = an * d + b;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = b + an / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1.0 / d;
            double delta = d * c;
            h *= delta;
            if (Math.abs(delta - 1.0) < EPSILON) {
                break;
            }
        }
        return Math.max(0.0, 1.0 - Math.exp(logPrefix) * h);
    }

    /** The gamma distribution's cumulative probability with shape alpha at x (scale 1). */
    static double gammaCdf(double alpha, double x) {
        return incompleteGamma(alpha, x);
    }

    /** The density of the gamma distribution with shape alpha and scale beta at x. */
    static double gammaDensity(double x, double alpha, double beta) {
        if (x == 0.0) {
            return alpha < 1.0 ? Double.POSITIVE_INFINITY : (alpha == 1.0 ? 1.0 / beta : 0.0);
        }
        return Math.exp((alpha - 1.0) * Math.log(x) - x / beta - alpha * Math.log(beta) - logGamma(alpha));
    }

    /** The regularized incomplete beta function I_x(a, b). */
    static double incompleteBeta(double x, double a, double b) {
        if (x < 0.0 || x > 1.0 || a <= 0.0 || b <= 0.0) {
            throw new IllegalArgumentException("incompleteBeta(" + x + ", " + a + ", " + b + ")");
        }
        if (x == 0.0 || x == 1.0) {
            return x;
        }
        double logFront = logGamma(a + b) - logGamma(a) - logGamma(b) + a * Math.log(x) + b * Math.log(1.0 - x);
        // the continued fraction converges for x < (a + 1) / (a + b + 2); else use the symmetry
        if (x < (a + 1.0) / (a + b + 2.0)) {
            return Math.exp(logFront) * betaFraction(x, a, b) / a;
        }
        return 1.0 - Math.exp(logFront) * betaFraction(1.0 - x, b, a) / b;
    }

    /** The continued fraction of the incomplete beta function (modified Lentz). */
    private static double betaFraction(double x, double a, double b) {
        double qab = a + b;
        double qap = a + 1.0;
        double qam = a - 1.0;
        double c = 1.0;
        double d = 1.0 - qab * x / qap;
        if (Math.abs(d) < TINY) {
            d = TINY;
        }
        d = 1.0 / d;
        double h = d;
        for (int m = 1; m < MAX_ITERATIONS; m++) {
            int m2 = 2 * m;
            double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1.0 + aa * d;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = 1.0 + aa / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1.0 / d;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1.0 + aa * d;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = 1.0 + aa / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1.0 / d;
            double delta = d * c;
            h *= delta;
            if (Math.abs(delta - 1.0) < EPSILON) {
                break;
            }
        }
        return h;
    }
}
