/*
 * Compares two values, with Integer pairs compared by their int values.
 */
package app.core;

public final class ObjectEquality
{
    public static boolean valuesEqual(Object a, Object b)
    {
        if (a instanceof Integer && b instanceof Integer)
        {
            return ((Integer) a).intValue() == ((Integer) b).intValue();
        }

        // A null a throws NullPointerException here.
        return a.equals(b);
    }
}
