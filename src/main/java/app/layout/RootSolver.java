package app.layout;

/**
 * Subclasses supply evaluate, and evaluateDerivative, which fills values[0] with the function and
 * values[1] with its derivative.
 */
abstract class RootSolver {
    protected double result;

    protected void evaluateDerivative(double x, double[] values) {
    }

    protected double evaluate(double x) {
        return 0.0d;
    }

    public RootSolver() {
    }

    public double getResult() {
        return this.result;
    }

    public boolean bisect(double guess, double target, double lower, double upper) {
        double step = upper - lower;
        // All three phases share a budget of 300 iterations. Reaching it returns false.
        int iterations = 0;
        // Move the bracket forward while both ends lie above the target.
        while (evaluate(lower) > target && evaluate(upper) > target && iterations < 300) {
            iterations++;
            lower = upper;
            upper += step;
        }
        // Move it back, not below zero, while both ends lie below the target.
        while (evaluate(lower) < target && evaluate(upper) < target && iterations < 300) {
            double previous = lower - step;
            iterations++;
            if (previous < 0.0d) {
                upper = lower;
                lower = 0.0d;
                continue;
            }
            upper = lower;
            lower = previous;
        }
        // Halving assumes evaluate falls as x grows, so a value above target moves lower up. It
        // stops at 1e-11 of the original width. If no halving runs, the passed guess is the
        // result.
        for (; Math.abs(lower - upper) > 1e-11 * step && iterations < 300; iterations++) {
            guess = (lower + upper) / 2.0d;
            if (evaluate(guess) > target) {
                lower = guess;
            } else {
                upper = guess;
            }
        }
        this.result = guess;
        return iterations != 300;
    }

    public boolean newtonRefine(double guess, int maxIterations, double tolerance) {
        double[] values = new double[2];
        evaluateDerivative(guess, values);
        double error = 1.0d + tolerance;
        double next = 0.0d;
        // A negative maxIterations never reaches 0, so only the tolerance ends the loop.
        while (error >= tolerance && maxIterations != 0) {
            // A zero derivative is replaced by Double.MAX_VALUE, which makes the step nearly zero
            // instead of dividing by zero.
            if (values[1] == 0.0d) {
                values[1] = Math.abs(-1.7976931348623157E308d);
            }
            next = guess - (values[0] / values[1]);
            // Iterates stay positive: any step to 0 or below restarts at 0.1.
            if (next <= 0.0d) {
                next = Math.abs(0.1d);
            }
            evaluateDerivative(next, values);
            double step = Math.abs(next - guess);
            // The error is the larger of |f| and the step size.
            error = Math.abs(values[0]);
            if (!(error > step)) {
                error = step;
            }
            maxIterations--;
            guess = next;
        }
        this.result = next;
        // Far out in a tail the derivative is tiny, so rounding in f alone moves next by more than
        // tolerance and the step test never passes; an f within tolerance of 0 is still a root.
        return error < tolerance || Math.abs(values[0]) < tolerance;
    }
}
