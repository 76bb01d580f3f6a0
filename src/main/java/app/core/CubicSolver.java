/*
 * Finds where a cubic Bézier curve crosses a line segment. Every point is packed into a long whose
 * low 32 bits hold the x float. cubicIntersections puts both coordinate curves in power form and
 * substitutes them into the segment's line equation, giving one cubic in t. solveCubic solves it,
 * or solveQuadratic does when the leading term is zero. Both mark roots that are outside [0, 1] or
 * not real as -1, and the caller keeps only points whose curve and segment parameters both lie in
 * [0, 1].
 */
package app.core;

final class CubicSolver
{
    /**
     * Puts non-negative values first in ascending order and negatives after them, repeating passes
     * until one makes no swap; e.g. [-1, 0.7, 0.2] becomes [0.2, 0.7, -1].
     */
    private static double[] sortDescending(final double[] r)
    {
        for (boolean isSorted = false; !isSorted; )
        {
            isSorted = true;

            for(int i = 0; i < 2; i++)
            {
                final double a = r[i];
                final double b = r[i + 1];

                final boolean isVa0 = b >= 0 && a > b;
                final boolean isVb0 = a < 0  && b >= 0;

                if (isVa0 || isVb0)
                {
                    r[i]     = b;
                    r[i + 1] = a;
                    isSorted = false;
                }
            }
        }

        return r;
    }

    public static LongList cubicIntersections(
        final long c00, final long c01, final long c10, final long c11, final long v00, final long v10)
    {
        final LongList results = new LongList(3);

        // The line is c*x + d*y - (c*x0 + d*y0) = 0; xTerm + yTerm supplies that constant, so (x0, y0)
        // satisfies it.
        final double c  = PackedPoint.getY(v10) - PackedPoint.getY(v00); // y1 - y0
        final double d  = Float.intBitsToFloat((int)v00) - Float.intBitsToFloat((int)v10); // x0 - x1
        final double xTerm = Float.intBitsToFloat((int)v00) * -c;
        final double yTerm = PackedPoint.getY(v00) * -d;

        // x(t) and y(t) in power form; substituting them into the line gives the single cubic
        // whose coefficients are summed below.
        final double[] ax = cubicCoefficients(Float.intBitsToFloat((int)c00), Float.intBitsToFloat((int)c01), Float.intBitsToFloat((int)c10), Float.intBitsToFloat((int)c11));
        final double[] ay = cubicCoefficients(PackedPoint.getY(c00), PackedPoint.getY(c01), PackedPoint.getY(c10), PackedPoint.getY(c11));

        final double[] polyRoots = solveCubic(new double[]{
                c * ax[0] + d * ay[0],
                c * ax[1] + d * ay[1],
                c * ax[2] + d * ay[2],
                (c * ax[3] + d * ay[3]) + (xTerm + yTerm)});

        // polyRoots always has three entries, with unused ones set to -1, which fail the tn >= 0
        // test; a double root can add the same point twice.
        for (int i = 0; i < 3; i++)
        {
            final double tn = polyRoots[i];
            final double u0 = tn * tn;
            final double u1 = u0 * tn;

            final double line0X = ax[0] * u1 + ax[1] * u0 + ax[2] * tn + ax[3];
            final double line0Y = ay[0] * u1 + ay[1] * u0 + ay[2] * tn + ay[3];

            // Parameter along the segment, 0 at v00 and 1 at v10. When d is zero (x0 == x1) it is
            // measured along y instead; e.g. segment (0,0)-(0,10) with y = 5 gives 0.5.
            final double line1 = d == 0 ?
                    (line0Y - PackedPoint.getY(v00)) / c :
                    (line0X - Float.intBitsToFloat((int)v00)) / -d;

            if (tn >= 0 && tn <= 1 && line1 >= 0 && line1 <= 1)
            {
                results.add(PackedPoint.pack((float)line0X, (float)line0Y));
            }
        }

        return results;
    }

    /**
     * Power-form coefficients of one Bézier coordinate, highest power first; e.g. 0, 1, 2, 3 gives
     * 0, 0, 3, 0, i.e. 3t, whose zero leading term sends solveCubic to solveQuadratic.
     */
    private static double[] cubicCoefficients(final double p0, final double p1, final double p2, final double p3)
    {
        final double[] coefficients = new double[4];

        coefficients[0] = -p0 + p1 * 3 + p2 * -3 + p3;
        coefficients[1] =  p0 * 3 - p1 * 6 + p2 * 3;
        coefficients[2] =  p0 * -3 + p1 * 3;
        coefficients[3] =  p0;

        return coefficients;
    }

    private static double[] solveCubic(final double[] coefficients)
    {
        final double a = coefficients[0];
        final double b = coefficients[1];
        final double c = coefficients[2];
        final double d = coefficients[3];

        if (a == 0)
        {
            return solveQuadratic(b, c, d);
        }

        // Divides through by a; s and t are the Cardano terms and z their discriminant. z >= 0
        // gives one real root (plus a double root when w is zero); z < 0 gives three real roots by
        // the cosine form.
        final double h = b / a;
        final double q = c / a;
        final double r = h * h;
        final double s = ((q * 3) - r) / 9;
        final double t = ((9 * h * q) - (d / a * 27) - (r * h * 2)) / 54;
        final double z = (s * s * s) + (t * t);
        final double A = h / 3;

        final double[] roots = new double[3];

        if (z >= 0)
        {
            // Complex roots
            final double p = Math.sqrt(z);
            final double u = t + p;
            final double v = t - p;

            final double i = signum( u ) * Math.pow( Math.abs( u ), 1.0 / 3.0);
            final double j = signum( v ) * Math.pow( Math.abs( v ), 1.0 / 3.0);

            final double w = Math.sqrt( 3 ) * ( i - j ) / 2;

            roots[0] = -A +   ( i + j );
            roots[2] = roots[1] = -A - ( i + j ) / 2;

            // A nonzero w means the other two roots are complex, so they are marked -1.
            if (Math.abs(w) != 0)
            {
                roots[1] = -1;
                roots[2] = -1;
            }
        }
        else
        {
            // Distinct roots
            final double o  = Math.acos( t / Math.sqrt( -(s * s * s) ) );
            final double sn = 2 * Math.sqrt( -s );

            roots[0] = -A + sn * Math.cos(o / 3);
            roots[1] = -A + sn * Math.cos((o + 2 * Math.PI) / 3);
            roots[2] = -A + sn * Math.cos((o + 4 * Math.PI) / 3);
        }

        for (int i = 0; i < 3; i++)
        {
            if (roots[i] < 0 || roots[i] > 1)
            {
                roots[i] = -1;
            }
        }

        return sortDescending(roots);
    }

    private static double[] solveQuadratic(final double b, final double c, final double d)
    {
        // Solves b*t^2 + c*t + d = 0, or c*t + d = 0 when b is zero; missing roots stay -1.
        final double[] roots = { -1, -1, -1 };

        if (b != 0)
        {
            final double disc = c * c - 4 * b * d;
            if (disc >= 0)
            {
                final double sq = Math.sqrt(disc);
                roots[0] = (-c + sq) / (2 * b);
                roots[1] = (-c - sq) / (2 * b);
            }
        }
        else if (c != 0)
        {
            roots[0] = -d / c;
        }

        // roots[2] stays -1 because at most two roots exist here; e.g. t^2 - t gives 1 and 0,
        // which are ordered to [0, 1, -1].
        for (int i = 0; i < 3; i++)
        {
            if (roots[i] < 0 || roots[i] > 1)
            {
                roots[i] = -1;
            }
        }

        return sortDescending(roots);
    }

    /**
     * Zero maps to 1, which has no effect here because the cube root of zero is zero.
     */
    private static double signum(final double c)
    {
        final double sign;
        if (c < 0) sign = -1; else sign = 1;
        return sign;
    }
}
