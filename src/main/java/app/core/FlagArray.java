/*
 * Stores a fixed-length boolean array; setFlag writes one entry and throws for an index outside
 * that length.
 */
package app.core;

/**
 * Fixed-size array of boolean flags.
 */
public final class FlagArray  extends FontMarker {
    private boolean[] flags;

    public FlagArray(int instruct_len) {
        flags = new boolean[instruct_len];
    }

    public final void setFlag(int index, boolean flag) {
        flags[index] = flag;
    }
}
