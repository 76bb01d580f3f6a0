/*
 * Holds two SweepEdge references and an origin point that starts at (0, 0).
 */
package app.core;

public final class ColumnPair {

    SweepEdge first;
    SweepEdge second;
    LongPoint origin;

    public ColumnPair() {
        this.origin = new LongPoint(0L, 0L);
    }

}
