package app.core;

/**
 * Holds two int values.
 */
final class IntPair {
    public int first;
    public int second;
}
