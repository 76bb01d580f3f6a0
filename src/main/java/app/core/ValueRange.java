package app.core;

/**
 * A range of values, of which its users need the largest.
 */
interface ValueRange {

    double getMax();
}
