package app.core;

public abstract class QuadraticSolver {
    // Solves coefficients[2] * x^2 + coefficients[1] * x + coefficients[0] = 0 and returns
    // the number of roots written, or -1 when both higher coefficients are zero.
    public static int solveQuadratic(double[] coefficients, double[] roots) {
        double a = coefficients[2];
        double b = coefficients[1];
        double c = coefficients[0];
        if (a == 0.0d) {
            if (b == 0.0d) {
                return -1;
            }
            roots[0] = (-c) / b;
            return 1;
        }
        double discriminant = (b * b) - ((4.0d * a) * c);
        if (discriminant < 0.0d) {
            return 0;
        }
        double sqrt = Math.sqrt(discriminant);
        // The sign of b is copied to sqrt so q adds like-signed terms, and the second root c / q
        // avoids cancellation.
        if (b < 0.0d) {
            sqrt = -sqrt;
        }
        double q = (b + sqrt) / -2.0d;
        roots[0] = q / a;
        // q is zero only when b and c are both zero, which gives the single root 0.
        if (q != 0.0d) {
            roots[1] = c / q;
            return 2;
        }
        return 1;
    }
}
