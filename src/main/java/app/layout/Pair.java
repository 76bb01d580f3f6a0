/*
 * Mutable holder for two untyped values. Has a package-level copy and readers that return the
 * values as ints.
 */
package app.layout;

public class Pair {
    Object first;
    Object second;

    Pair() {
    }

    Pair(Object a, Object b) {
        first = a;
        second = b;
    }

    void copyFrom(Pair other) {
        first = other.first;
        second = other.second;
    }

    /**
     * A first value that is not an Integer, including null, reads as 0. So a stored 0 cannot be
     * told apart from a missing value.
     */
    public int getFirstInt() {
        return first instanceof Integer ? (Integer) first : 0;
    }

    public int getSecondInt() {
        return second instanceof Integer ? (Integer) second : 0;
    }
}
