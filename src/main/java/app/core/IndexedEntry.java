package app.core;

/**
 * One entry of an {@link IndexedRangeMap}: a type (0 = free, 1 = single value such as an object's
 * byte offset, 2 = range) with its start and end values.
 */
public final class IndexedEntry {
    private final int type;
    private final int start;
    private final int end;

    public IndexedEntry(int type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public final int getType() {
        return type;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }
}
