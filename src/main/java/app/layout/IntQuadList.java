package app.layout;

/**
 * Keeps tuples of four ints (an area: first row, first column, last row, last column) in ascending
 * order, compared field by field, without duplicates. find answers the slot of a tuple or, when it
 * is missing, -(insertion point) - 1, and insert puts a tuple at the slot find chose (ContourSet's
 * record of the areas it has already clipped). The initial capacity must be positive.
 */
final class IntQuadList {
    private int[] values;
    private int size;

    IntQuadList(int initialCapacity) {
        this.values = new int[initialCapacity * 4];
    }

    int size() {
        return this.size;
    }

    /** Compares the tuple at slot with (a, b, c, d). */
    private int compareAt(int slot, int a, int b, int c, int d) {
        int i = slot * 4;
        int r = Integer.compare(this.values[i], a);
        if (r == 0) {
            r = Integer.compare(this.values[i + 1], b);
        }
        if (r == 0) {
            r = Integer.compare(this.values[i + 2], c);
        }
        if (r == 0) {
            r = Integer.compare(this.values[i + 3], d);
        }
        return r;
    }

    /** The slot of (a, b, c, d), or -(insertion point) - 1 when it is not kept. */
    int find(int a, int b, int c, int d) {
        int low = 0;
        int high = this.size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int r = this.compareAt(mid, a, b, c, d);
            if (r < 0) {
                low = mid + 1;
            } else if (r > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -low - 1;
    }

    /** Puts (a, b, c, d) at slot (the insertion point find gave); later tuples move up one. */
    void insert(int slot, int a, int b, int c, int d) {
        if ((this.size + 1) * 4 > this.values.length) {
            int[] grown = new int[Math.max(this.values.length * 2, (this.size + 1) * 4)];
            System.arraycopy(this.values, 0, grown, 0, this.size * 4);
            this.values = grown;
        }
        System.arraycopy(this.values, slot * 4, this.values, slot * 4 + 4, (this.size - slot) * 4);
        int i = slot * 4;
        this.values[i] = a;
        this.values[i + 1] = b;
        this.values[i + 2] = c;
        this.values[i + 3] = d;
        this.size++;
    }

    /** Empties the list, keeping its capacity (the argument, -1 in ContourSet, is not used). */
    void reset(int unused) {
        this.size = 0;
    }
}
