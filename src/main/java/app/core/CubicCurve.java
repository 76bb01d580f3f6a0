package app.core;

/**
 * A cubic Bezier curve from (x0, y0) through control points (x1, y1) and (x2, y2) to (x3, y3),
 * in double precision.
 */
public final class CubicCurve {
    private final double x0;
    private final double y0;
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;
    private final double x3;
    private final double y3;

    public CubicCurve(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    public double getX0() {
        return x0;
    }

    public double getY0() {
        return y0;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getX3() {
        return x3;
    }

    public double getY3() {
        return y3;
    }

    /**
     * Real roots of eqn[0] + eqn[1] x + eqn[2] x^2 + eqn[3] x^3 = 0, written to the start of res
     * (which may be eqn itself). Returns the number of roots, or -1 when every coefficient is 0.
     * A cubic coefficient of 0 solves the quadratic (or linear) equation instead.
     */
    public static int solveCubic(double[] eqn, double[] res) {
        double d = eqn[3];
        if (d == 0.0) {
            return solveQuadratic(eqn[0], eqn[1], eqn[2], res);
        }
        // Normalize to x^3 + a x^2 + b x + c, then substitute x = t - a/3: t^3 + p t + q = 0.
        double a = eqn[2] / d;
        double b = eqn[1] / d;
        double c = eqn[0] / d;
        double p = b - a * a / 3.0;
        double q = 2.0 * a * a * a / 27.0 - a * b / 3.0 + c;
        double shift = -a / 3.0;
        double disc = q * q / 4.0 + p * p * p / 27.0;
        int n;
        if (Math.abs(disc) < 1e-14) {
            if (Math.abs(q) < 1e-14) {
                res[0] = shift;
                n = 1;
            } else {
                double u = Math.cbrt(-q / 2.0);
                res[0] = 2.0 * u + shift;
                res[1] = -u + shift;
                n = 2;
            }
        } else if (disc > 0.0) {
            double s = Math.sqrt(disc);
            res[0] = Math.cbrt(-q / 2.0 + s) + Math.cbrt(-q / 2.0 - s) + shift;
            n = 1;
        } else {
            // Three real roots (trigonometric form).
            double r = Math.sqrt(-p / 3.0);
            double phi = Math.acos(Math.max(-1.0, Math.min(1.0, -q / (2.0 * r * r * r))));
            res[0] = 2.0 * r * Math.cos(phi / 3.0) + shift;
            res[1] = 2.0 * r * Math.cos((phi + 2.0 * Math.PI) / 3.0) + shift;
            res[2] = 2.0 * r * Math.cos((phi + 4.0 * Math.PI) / 3.0) + shift;
            n = 3;
        }
        return n;
    }

    private static int solveQuadratic(double c, double b, double a, double[] res) {
        if (a == 0.0) {
            if (b == 0.0) {
                return c == 0.0 ? -1 : 0;
            }
            res[0] = -c / b;
            return 1;
        }
        double disc = b * b - 4.0 * a * c;
        if (disc < 0.0) {
            return 0;
        }
        if (disc == 0.0) {
            res[0] = -b / (2.0 * a);
            return 1;
        }
        // Computed this way the smaller root keeps its precision.
        double q = -0.5 * (b + Math.copySign(Math.sqrt(disc), b));
        res[0] = q / a;
        res[1] = c / q;
        return 2;
    }
}
