package app.layout;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The interner of a result matrix being filled (MatrixFiller, GridCursor, ElementFiller): equal
 * plain values (numbers, texts, booleans, errors, blanks) are stored as one shared operand, so the
 * fillers can compare cells with the default value by identity, and the buffer counts how often
 * each value was stored. When the matrix is finished, resolve asks which value fills most cells
 * (peek, countOf) to pick a compact representation.
 */
final class ElementBuffer {
    /** The number of cells the matrix has; 0 leaves nothing to build. */
    private final int capacity;
    /** The shared operand of each plain value, by (kind, value). */
    private final HashMap<Object, Operand> shared = new HashMap<>();
    /** How many stored cells hold each shared operand. */
    private final IdentityHashMap<Operand, Integer> counts = new IdentityHashMap<>();
    /** The value recordFill stores: the filler's default, as canonical returned it. */
    private Operand fillValue;
    private int filled;

    ElementBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The shared operand equal to value, without counting a cell; it becomes the value recordFill
     * counts (the fillers pass their default through here).
     */
    Operand canonical(Operand value) {
        Operand result = this.share(value);
        this.fillValue = result;
        return result;
    }

    /** The shared operand equal to value, counted as one more stored cell. */
    Operand intern(Operand value) {
        Operand result = this.share(value);
        this.count(result, 1);
        return result;
    }

    /** One more cell was given the default value. */
    void recordFill() {
        this.count(this.fillValue, 1);
    }

    /** count more cells were given the default value. */
    void recordFills(int count) {
        if (count > 0) {
            this.count(this.fillValue, count);
        }
    }

    /** Whether the matrix has any cells to build. */
    boolean hasCapacity() {
        return this.capacity > 0;
    }

    /** How many cells were stored so far. */
    int filled() {
        return this.filled;
    }

    /** How many stored cells hold value (as shared by this buffer). */
    int countOf(Operand value) {
        if (value == null) {
            return 0;
        }
        Integer count = this.counts.get(value);
        return count == null ? 0 : count;
    }

    /** The value most stored cells hold; null when none was stored. */
    Operand peek() {
        Operand best = null;
        int bestCount = 0;
        for (java.util.Map.Entry<Operand, Integer> entry : this.counts.entrySet()) {
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    // GridCursor's spellings of the same operations

    Operand acquire(Operand value) {
        return this.canonical(value);
    }

    Operand store(Operand value) {
        return this.intern(value);
    }

    void countFill() {
        this.recordFill();
    }

    boolean isBuffered() {
        return this.hasCapacity();
    }

    private void count(Operand value, int count) {
        this.filled += count;
        if (value != null) {
            this.counts.merge(value, count, Integer::sum);
        }
    }

    /** Plain values are shared by kind and value; anything else stays the object it is. */
    private Operand share(Operand value) {
        if (value == null) {
            return null;
        }
        int kind = value.size();
        // the left-out argument is known by identity, so it is never replaced by an equal blank
        if (kind < 1 || kind > 5 || value == EmptyValue.MISSING) {
            return value;
        }
        Object key = java.util.Arrays.asList(kind, value.getValue());
        Operand existing = this.shared.get(key);
        if (existing != null) {
            return existing;
        }
        this.shared.put(key, value);
        return value;
    }
}
