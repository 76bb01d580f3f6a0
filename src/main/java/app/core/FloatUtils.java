/*
 * True only for positive infinity; NaN and negative infinity give false.
 */
package app.core;

public final class FloatUtils {
    public static boolean isPositiveInfinity(float value) {
        if(value == Float.POSITIVE_INFINITY) {
            return true;
        }

        return false;
    }
}
