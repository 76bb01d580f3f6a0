/*
 * Static argument checks that throw IllegalArgumentException with a message ending in "Parameter
 * name: " and the given name, plus null tests on object pairs.
 */
package app.core;

import java.util.Objects;

public final class Preconditions
{
    public static void requireNonEmpty(String value, String parameterName)
    {
        if (StringUtils2.isEmpty(value))
        {
            throw new IllegalArgumentException("The argument cannot be null or empty string.\r\nParameter name: " + parameterName);
        }
    }

    public static boolean sameHashAndClass(Object a, Object b)
    {
        // Same runtime class and equal hash codes only; this does not call equals.
        return bothNonNull(a, b) && (a.getClass() == b.getClass()) && (a.hashCode() == b.hashCode());
    }

    public static boolean bothNull(Object a, Object b)
    {
        return (a == null) && (b == null);
    }

    public static void requireNonNegative(int value, String name)
    {
        if (value < 0)
        {
            throw new IllegalArgumentException("Expected a non-negative value.\r\nParameter name: " + name);
        }
    }

    public static void requireNonNull(Object value)
    {
        Objects.requireNonNull(value);
    }

    public static void requireNonNull(Object value, String name)
    {
        Objects.requireNonNull(value, name);
    }

    public static boolean bothNonNull(Object a, Object b)
    {
        return !((a == null) || (b == null));
    }

    /**
     * Values below min become newMin and values above max become newMax; if failIfOutOfRange is
     * set, it throws instead. For example, (5, 0, 0, 3, 3, false) returns 3. NaN fails both
     * comparisons and is returned unchanged.
     */
    public static double clampValue(double value, double min, double newMin, double max, double newMax, boolean failIfOutOfRange, String parameterName)
    {
        if (value < min)
        {
            value = newMin;

            if (failIfOutOfRange)
            {
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: " + parameterName);
            }
        }
        else if (value > max)
        {
            value = newMax;

            if (failIfOutOfRange)
            {
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: " + parameterName);
            }
        }

        return value;

    }

    public static void requirePositiveDouble(double value, String name)
    {
        // NaN is tested separately because NaN <= 0 is false.
        if ((value <= 0d) || Double.isNaN(value))
        {
            throw new IllegalArgumentException("Expected a positive value.\r\nParameter name: " + name);
        }
    }

    public static void requireInRange(int value, int min, int max, String name)
    {
        // Both bounds are inclusive.
        if ((value < min) || (value > max))
        {
            throw new IllegalArgumentException(
                StringUtils2.format("Expected a value between {0} and {1}.", min, max) + "\r\nParameter name: " + name);
        }
    }

    public static void requirePositiveInt(int value, String name)
    {
        if (value <= 0)
        {
            throw new IllegalArgumentException("Expected a positive value.\r\nParameter name: " + name);
        }
    }

    public static boolean exactlyOneNull(Object a, Object b)
    {
        return (a == null) ^ (b == null);
    }
}
