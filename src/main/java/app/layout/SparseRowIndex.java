/*
 * Builds a column-to-value lookup from a sheet's column-style entries. The set entries between
 * startColumn and endColumn are copied into one dense array starting at the first set column. The
 * tail entry can add a fallback value for columns at or past its column. Everything is computed in
 * the constructor and the fields are final, so lookups read fixed data.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class SparseRowIndex implements StyleLookup {
    private final int start;
    private final int[] values;
    private final int fallback;
    private final int cutoff;

    SparseRowIndex(CellFactory script, int startColumn, int endColumn) {
        SheetColumns collection = script.getColumnStyles();
        // The tail counts only if it is set and does not lie past a non-negative endColumn; then
        // its column becomes the cutoff and its value the fallback.
        if (collection.tail != null && (endColumn < 0 || collection.tail.getColumn() <= endColumn) && collection.tail.isSet()) {
            this.cutoff = collection.tail.getColumn();
            this.fallback = collection.tail.getValue();
        } else {
            this.cutoff = 16384;
            this.fallback = -1;
        }

        if (collection.getCount() >= 1) {
            int rightIndex;
            // A negative endColumn means no upper limit, so the last entry bounds the range.
            if (endColumn < 0) {
                rightIndex = collection.getCount() - 1;
            } else {
                rightIndex = collection.search(endColumn);
                // A result of -1 is handled first because -(-1) - 2 is still -1.
                if (rightIndex == -1) {
                    this.start = -1;
                    this.values = null;
                    return;
                }

                // Other negative results are turned into -r - 2, e.g. -4 becomes 2.
                if (rightIndex < 0) rightIndex = -rightIndex - 2;
            }

            StyleList entry = collection.entryAt(rightIndex);
            if (entry.getColumn() < startColumn) {
                this.start = -1;
                this.values = null;
            } else {
                if (!entry.isSet()) {
                    // Clamping a negative start to 0 keeps the column comparisons in the loop
                    // meaningful.
                    if (startColumn < 0) startColumn = 0;
                    // Step back to the last set entry that is not before the start column.
                    for (; rightIndex >= startColumn; --rightIndex) {
                        StyleList candidate = collection.entryAt(rightIndex);
                        if (candidate.getColumn() < startColumn) {
                            this.start = -1;
                            this.values = null;
                            return;
                        }

                        if (candidate.isSet()) break;
                    }
                }

                int leftIndex;
                if (startColumn < 0) {
                    leftIndex = 0;
                } else if (startColumn > 0) {
                    // A negative result becomes -l - 1, e.g. -3 becomes 2.
                    leftIndex = collection.searchRange(startColumn, 0, rightIndex);
                    if (leftIndex < 0) leftIndex = -leftIndex - 1;
                } else {
                    leftIndex = 0;
                }

                int minIndex = -1;
                int[] rendered = null;

                for (int cursor = leftIndex; cursor <= rightIndex; ++cursor) {
                    StyleList candidate = collection.entryAt(cursor);
                    if (candidate.isSet()) {
                        // The first set entry fixes the base column and the array size, from its
                        // column up to the column of the entry at rightIndex. For set entries at
                        // columns 3 and 6 the array has 4 slots.
                        if (minIndex < 0) {
                            minIndex = candidate.getColumn();
                            int span = collection.entryAt(rightIndex).getColumn() - minIndex + 1;
                            rendered = new int[span];
                            // Slots after the first are given -1, so columns between set entries
                            // look up as -1; slot 0 holds the first set value.
                            ArrayUtils.fillInts(rendered, 1, span, -1);
                            rendered[0] = candidate.getValue();
                        } else {
                            rendered[candidate.getColumn() - minIndex] = candidate.getValue();
                        }
                    }
                }

                // If no entry in the range is set, start stays -1 and values null, and only the
                // fallback can answer.
                this.start = minIndex;
                this.values = rendered;
            }
        } else {
            this.start = -1;
            this.values = null;
        }
    }

    public boolean isEmpty() {
        // A negative fallback covers both a missing tail and a tail whose value is itself
        // negative.
        return this.start < 0 && this.fallback < 0;
    }

    @Override
    public int lookup(int index) {
        // Below the cutoff, the answer comes only from the array, with -1 outside it. With set
        // columns 3 and 6 (values 7 and 9), lookup(6) gives 9 and lookup(5) gives -1.
        if (index < this.cutoff) {
            if (this.start > -1 && index >= this.start) {
                int offset = index - this.start;
                return offset < this.values.length ? this.values[offset] : -1;
            } else {
                return -1;
            }
        } else if (this.start >= 0 && index >= this.start) {
            int offset = index - this.start;
            // At or past the cutoff, columns still covered by the array use it, and all others get
            // the fallback. For example, cutoff 10 and fallback 4 make lookup(12) return 4.
            return offset < this.values.length ? this.values[offset] : this.fallback;
        } else {
            return this.fallback;
        }
    }
}
