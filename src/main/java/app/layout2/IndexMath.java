/*
 * Integer percentage arithmetic whose offset results never drop below zero.
 */
package app.layout2;

final class IndexMath
{
    static int combine(int numerator, int denominator,
                       int ratioHigh, int ratioLow)
    {
        return offset(scaleByRatio(numerator, ratioHigh), denominator, ratioLow);
    }

    /**
     * Divides out 5, 2, 5 and 2 in turn whenever each divides evenly, e.g. 100 to 20 to 10 to 2 to
     * 1, and 40 to 8 to 4 to 4 to 2.
     */
    static int reduceFactor(int index)
    {
        int result = index;
        if (result % 5 == 0)
        {
            result = result / 5;
        }
        if (result % 2 == 0)
        {
            result = result / 2;
        }
        if (result % 5 == 0)
        {
            result = result / 5;
        }
        if (result % 2 == 0)
        {
            result = result / 2;
        }
        return result;
    }

    static int percentOf(int ratio, float index)
    {
        return (int) (ratio * index / 100);
    }

    /**
     * Computes denominator times index over 100 with smaller intermediates: index 30 gives factor
     * 3 and exponent 10, so the result is denominator times 3 over 10. Index 0 makes the factor 0,
     * and the division throws.
     */
    static int scaleByRatio(int denominator, int index)
    {
        int factor = reduceFactor(index);
        int exponent = index / factor;
        return denominator * factor / (100 / exponent);
    }

    static int offsetPercent(int index, int percentage,
                             float offset, int readOnly2)
    {
        return offset(percentOf(index, offset), percentage, readOnly2);
    }

    /**
     * Adds sub times div to result and clamps negative values to 0.
     */
    private static int offset(int result, int div, int sub)
    {
        return Math.max(0, result + sub * div);
    }
}
