package app.layout;

import java.util.HashMap;

/**
 * The substitution table of a what-if (data table) evaluation: entries maps a packed cell key
 * (Cell.toKey) to the value that stands in for that cell while the table is evaluated, and every
 * read of such a value is recorded with the evaluation stack depth it happened at, so the frames
 * that depend on a substituted input can be told apart from those that do not.
 * <p>
 * The remaining fields hold the state of the data table being evaluated (CellEvaluator): its row
 * and column input keys, whether each is tracked, the per-key result caches and the stack span
 * the current cell evaluates in.
 */
class TransTable {
    /** Cell key to substituted value; null until the first entry. */
    HashMap entries;

    /** Per input key, the cache of results computed with that input substituted. */
    HashMap caches;
    HashMap firstCache;
    HashMap secondCache;

    long firstKey;
    long secondKey;
    boolean trackFirst;
    boolean trackSecond;

    int stackStart;
    int stackEnd;
    int stackBase;

    /** Keys read through entries, and the stack depth of each read, in read order. */
    private long[] readKeys = new long[16];
    private int[] readDepths = new int[16];
    private int readCount;

    /**
     * Whether a substituted cell of the given sheet lies inside area; such ranges must not be cached,
     * because their values change with the table's inputs.
     */
    boolean overlaps(CellRange area, int sheet) {
        if (this.entries == null) {
            return false;
        }
        for (Object key : this.entries.keySet()) {
            long cellKey = ((Long) key).longValue();
            if (Cell.getSheetIndex(cellKey) == sheet
                    && area.contains(Cell.getRow(cellKey), Cell.getColumn(cellKey))) {
                return true;
            }
        }
        return false;
    }

    /** Records that the value substituted for key was read at stack depth depth. */
    void record(long key, int depth) {
        if (readCount == readKeys.length) {
            long[] keys = new long[readCount << 1];
            int[] depths = new int[readCount << 1];
            System.arraycopy(readKeys, 0, keys, 0, readCount);
            System.arraycopy(readDepths, 0, depths, 0, readCount);
            readKeys = keys;
            readDepths = depths;
        }
        readKeys[readCount] = key;
        readDepths[readCount] = depth;
        readCount++;
    }

    /**
     * Whether the evaluation that started at stack position offset read a substituted value (a
     * read recorded at that depth or deeper). With merge, those reads are moved down to offset,
     * so the frame at offset keeps the dependency once the deeper frames are gone. data is the
     * cell evaluated from offset.
     */
    boolean matchesAt(int offset, ArrayValue2 data, boolean merge, RenderContext context) {
        boolean found = false;
        for (int i = 0; i < readCount; i++) {
            if (readDepths[i] >= offset) {
                found = true;
                if (merge) {
                    readDepths[i] = offset;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Called when a frame is popped: reads recorded deeper than the new stack size belong to the
     * frame now on top.
     */
    /** Drops every substitution, the per-input result caches and the recorded reads (the evaluation ended). */
    void clear() {
        if (this.entries != null) {
            this.entries.clear();
        }
        this.caches = null;
        this.firstCache = null;
        this.secondCache = null;
        this.trackFirst = false;
        this.trackSecond = false;
        this.readCount = 0;
    }

    void release(RenderContext context) {
        int top = context.stackSize;
        for (int i = 0; i < readCount; i++) {
            if (readDepths[i] > top) {
                readDepths[i] = top;
            }
        }
    }
}
