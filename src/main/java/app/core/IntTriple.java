package app.core;

/**
 * Holds three int values.
 */
final class IntTriple {
    public int first;
    public int second;
    public int third;
}
