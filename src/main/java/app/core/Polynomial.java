package app.core;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A polynomial with real coefficients, highest degree first: new Polynomial(a, b, c) is
 * a t^2 + b t + c. roots() gives its real roots, in increasing order.
 */
final class Polynomial {
    private static final double EPSILON = 1e-12;

    private final double[] coefficients;

    Polynomial(double... coefficients) {
        // Leading zero coefficients lower the degree.
        int first = 0;
        while (first < coefficients.length - 1 && Math.abs(coefficients[first]) < EPSILON)
            first++;
        this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    private int degree() {
        return coefficients.length - 1;
    }

    /** The value at t, by Horner's rule. */
    double valueAt(double t) {
        double value = 0;
        for (double c : coefficients)
            value = value * t + c;
        return value;
    }

    private Polynomial derivative() {
        int n = degree();
        double[] d = new double[Math.max(1, n)];
        for (int i = 0; i < n; i++)
            d[i] = coefficients[i] * (n - i);
        return new Polynomial(d);
    }

    /** The real roots, increasing; a double root is given once. */
    double[] roots() {
        int n = degree();
        if (n <= 0 || (n >= 1 && Math.abs(coefficients[0]) < EPSILON))
            return new double[0];
        if (n == 1)
            return new double[] {-coefficients[1] / coefficients[0]};
        if (n == 2)
            return quadraticRoots(coefficients[0], coefficients[1], coefficients[2]);

        // Between two neighbouring roots of the derivative the polynomial is monotonic, so each
        // such interval holds at most one root, found by bisection. The outer intervals end at
        // Cauchy's bound on the roots.
        double bound = 0;
        for (int i = 1; i <= n; i++)
            bound = Math.max(bound, Math.abs(coefficients[i] / coefficients[0]));
        bound += 1;
        double[] critical = derivative().roots();
        ArrayList<Double> points = new ArrayList<Double>();
        points.add(-bound);
        for (double c : critical) {
            if (c > -bound && c < bound)
                points.add(c);
        }
        points.add(bound);

        ArrayList<Double> result = new ArrayList<Double>();
        double scale = 0;
        for (double c : coefficients)
            scale = Math.max(scale, Math.abs(c));
        double tolerance = 1e-9 * Math.max(1, scale);
        for (int i = 0; i + 1 < points.size(); i++) {
            double lo = points.get(i);
            double hi = points.get(i + 1);
            double flo = valueAt(lo);
            double fhi = valueAt(hi);
            if (Math.abs(flo) <= tolerance) {
                addRoot(result, lo);
                continue;
            }
            if (Math.abs(fhi) <= tolerance) {
                if (i + 2 == points.size())
                    addRoot(result, hi);
                continue;
            }
            if ((flo < 0) == (fhi < 0))
                continue;
            for (int k = 0; k < 200 && hi - lo > 1e-15 * Math.max(1, Math.abs(lo)); k++) {
                double mid = (lo + hi) / 2;
                double fmid = valueAt(mid);
                if ((fmid < 0) == (flo < 0)) {
                    lo = mid;
                    flo = fmid;
                } else {
                    hi = mid;
                }
            }
            addRoot(result, (lo + hi) / 2);
        }
        double[] roots = new double[result.size()];
        for (int i = 0; i < roots.length; i++)
            roots[i] = result.get(i);
        return roots;
    }

    private static void addRoot(ArrayList<Double> roots, double root) {
        if (roots.isEmpty() || Math.abs(roots.get(roots.size() - 1) - root) > 1e-9)
            roots.add(root);
    }

    private static double[] quadraticRoots(double a, double b, double c) {
        double disc = b * b - 4 * a * c;
        if (disc < -EPSILON * Math.max(1, b * b))
            return new double[0];
        if (disc <= EPSILON * Math.max(1, b * b))
            return new double[] {-b / (2 * a)};
        double sq = Math.sqrt(disc);
        // The form without cancellation: q = -(b + sign(b) sqrt(disc)) / 2, roots q/a and c/q.
        double q = -0.5 * (b + (b >= 0 ? sq : -sq));
        double r1 = q / a;
        double r2 = q != 0 ? c / q : -r1;
        return r1 < r2 ? new double[] {r1, r2} : new double[] {r2, r1};
    }
}
