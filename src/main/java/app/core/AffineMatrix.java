/*
 * Wraps an Android Matrix and keeps a copy of its nine values, read once in the constructor, for
 * the scale getters. Static helpers convert between Android's row-major 3x3 layout and the
 * six-value FloatMatrix. A further helper tests whether a matrix is null or is a pure scale or
 * axis swap of one fixed magnitude.
 */
package app.core;

import android.graphics.Matrix;

public final class AffineMatrix
{
    private final Matrix matrix;

    /**
     * Row-major copy in Matrix.getValues order: [0] scaleX, [1] skewX, [2] transX, [3] skewY, [4]
     * scaleY, [5] transY, [6..8] perspective row.
     */
    private final float[] values = new float[9];

    public AffineMatrix(Matrix matrix)
    {
        this.matrix = matrix;
        matrix.getValues(this.values);
    }

    public static Matrix fromAffine(FloatMatrix matrix)
    {
        Matrix result = new Matrix();
        // Android's row-major order with an affine bottom row of 0, 0, 1, so the result has no
        // perspective part.
        result.setValues(new float[]{
                matrix.getScaleX(), matrix.getSkewX(), matrix.getTransX(),
    matrix.getSkewY(), matrix.getScaleY(), matrix.getTransY(),
            0f, 0f, 1f
        });
        return result;
    }

    private static boolean approxEqual(double a, double b)
    {
        // Absolute tolerance: a difference of 5e-7 passes and one of 2e-6 does not.
        return Math.abs(a - b) < 0.000001d;
    }

    // True for a null matrix or one that only scales or swaps axes by a factor of +/-(4/3 as a float)
    public static boolean needsFallback(Matrix matrix)
    {
        if (matrix == null)
        {
            return true;
        }

        float[] values = new float[9];
        matrix.getValues(values);

        double scaleX = values[0];
        double scaleY = values[4];
        double skewX = values[1];
        double skewY = values[3];

        // Pure scale: both diagonal entries have that magnitude with either sign, and both skews
        // are zero; translation is not checked.
        boolean fallback1 = (approxEqual(scaleX, 1.3333333730697632) || approxEqual(scaleX, -1.3333333730697632)) &&
                (approxEqual(scaleY, 1.3333333730697632) || approxEqual(scaleY, -1.3333333730697632)) &&
                approxEqual(skewX, 0) && approxEqual(skewY, 0);
        // Axis swap: the diagonal is zero and both skews have that magnitude with either sign, as
        // for a quarter turn or a reflection across a diagonal.
        boolean fallback2 = approxEqual(scaleX, 0) && approxEqual(scaleY, 0) &&
                (approxEqual(skewX, 1.3333333730697632) || approxEqual(skewX, -1.3333333730697632)) &&
                (approxEqual(skewY, 1.3333333730697632) || approxEqual(skewY, -1.3333333730697632));
        return fallback1 || fallback2;
    }

    public static FloatMatrix toAffine(Matrix matrix)
    {
        float[] points = new float[9];
        matrix.getValues(points);

        // Passes indices 0, 3, 1, 4, 2, 5, which are scaleX, skewY, skewX, scaleY, transX and
        // transY in Matrix order; the perspective row is dropped.
        return new FloatMatrix(points[0], points[3], points[1], points[4],
            points[2], points[5]);
    }

    public final float getScaleX()
    {
        return this.values[0];
    }

    public final float getScaleY()
    {
        return this.values[4];
    }

    public final void scale(float xValue, float yValue)
    {
        if (this.matrix != null)
        {
            // preScale applies the scale before the existing transform. The values copy is not
            // refreshed, so the getters still report the scale read in the constructor.
            this.matrix.preScale(xValue, yValue);
        }
    }

    public final float getMinScale()
    {
        if (this.matrix == null)
        {
            return 1f;
        }
        // The minimum is taken after abs: scaleX -2 and scaleY 1 give 1.
        return Math.min(Math.abs(this.values[0]), Math.abs(this.values[4]));
    }

    public final Matrix getMatrix()
    {
        return this.matrix;
    }
}
