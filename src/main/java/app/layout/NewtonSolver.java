/*
 * Runs Newton's iteration x1 = x0 - valueAt(x0) / derivative(x0) from a start point, with
 * subclasses supplying the function, its derivative and two acceptance tests. solve returns true
 * only when isBracketed accepts the start point, or when isWithinTolerance accepts the root after
 * a step no larger than epsilon. root, converged and lastStep keep their values on the object
 * after solve returns.
 */
package app.layout;

abstract class NewtonSolver
{

    public boolean solve(double x0, double epsilon, int maxSteps)
    {
        boolean isSolved = isBracketed(x0, epsilon);

        if(isSolved)
        {
            converged = true;
            root = x0;
            return true;
        }
        lastStep = 1.0D;
        int i = 0;
        int miss = 0;

        while(i < maxSteps)
        {
            double derivative = derivative(x0);

            // Double.MIN_VALUE is the smallest positive double, so only a zero derivative passes;
            // solve then stops with converged set and returns false.
            if(Math.abs(derivative) < Double.MIN_VALUE) // handle near-zero
            {
                if( !converged)
                    root = x0;
                converged = true;
                break;
            }

            double x1 = x0 - valueAt(x0) / derivative;
            double epsilon2 = Math.abs(x1 - x0);

            if(epsilon2 <= epsilon)
            {
                converged = true;
                lastStep = epsilon2;
                root = x1;
                isSolved = isWithinTolerance(root, epsilon);
                break;
            }

            // Steps of 0.5 then 0.7 add a miss, and a step that does not grow resets the count;
            // more than ten growing steps in a row end the run.
            if(i != 0)
                if(epsilon2 > lastStep)
                    ++miss;
                else
                    miss = 0;

            if(miss > 10)
            {
                // solve failed to converge
                break;
            }

            lastStep = epsilon2;
            x0 = x1;
            ++i;
        }

        return isSolved;
    }
    public abstract double valueAt(double x);

    protected abstract boolean isBracketed(double x0, double epsilon);

    public abstract double derivative(double x0);

    protected abstract boolean isWithinTolerance(double x0, double epsilon);
    protected double root;      // value at which the solver stopped
    protected boolean converged; // solver converged
    protected double lastStep; // step size on last advance
}
