package app.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The listeners of a sheet's cell positions (ChunkNeighborUpdater's block listeners): for each
 * (row, column) the set of listener tokens (sheet index and element number packed in a long, see
 * ArrayValue2.getLongValue) to notify when that cell changes. Collecting adds each token once to
 * the sorted list of affected tokens and queues the new ones for processing.
 */
class PositionListenerList {

    /** Tokens by position key (row in the high 32 bits, column in the low 32 bits). */
    private final HashMap<Long, LinkedHashSet<Long>> listeners = new HashMap<>();

    private static long key(int row, int column) {
        return ((long) row << 32) | (column & 0xFFFFFFFFL);
    }

    /** The number of positions that have listeners. */
    int size() {
        return listeners.size();
    }

    /** Registers token as a listener of the cell (row, column); a token is kept once. */
    void add(int row, int column, long token) {
        Long k = key(row, column);
        LinkedHashSet<Long> tokens = listeners.get(k);
        if (tokens == null) {
            tokens = new LinkedHashSet<>();
            listeners.put(k, tokens);
        }
        tokens.add(token);
    }

    /** Removes token from the listeners of (row, column); a position left without any is dropped. */
    void remove(int row, int column, long token) {
        Long k = key(row, column);
        LinkedHashSet<Long> tokens = listeners.get(k);
        if (tokens != null) {
            tokens.remove(token);
            if (tokens.isEmpty()) {
                listeners.remove(k);
            }
        }
    }

    /** Collects the listeners of the cell (row, column). */
    void collectAt(int row, int column, LongSortedList affected, LongQueue pending) {
        LinkedHashSet<Long> tokens = listeners.get(key(row, column));
        if (tokens != null) {
            collect(tokens, affected, pending);
        }
    }

    /** Collects the listeners of every cell inside range. */
    void collectIn(CellRange range, LongSortedList affected, LongQueue pending) {
        Iterator<Map.Entry<Long, LinkedHashSet<Long>>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, LinkedHashSet<Long>> entry = it.next();
            long k = entry.getKey();
            if (range.contains((int) (k >> 32), (int) k)) {
                collect(entry.getValue(), affected, pending);
            }
        }
    }

    /** Adds each token not yet affected to affected (sorted) and queues it in pending. */
    private static void collect(LinkedHashSet<Long> tokens, LongSortedList affected, LongQueue pending) {
        for (Long token : tokens) {
            if (affected.add(token) >= 0) {
                pending.enqueue(token);
            }
        }
    }
}
