package app.layout2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The paragraph property runs of a binary document's text (the PAPX bin table entries): the
 * character offsets that bound the runs, in text order, and the paragraph properties of each run.
 * Run i covers offsetAt(i) up to offsetAt(i + 1).
 */
final class IndexedListHolder {
    private final ArrayList<Integer> offsets = new ArrayList<Integer>();
    private final ArrayList<ValueRecord> records = new ArrayList<ValueRecord>();

    /** Adds the next run boundary. */
    final void addIndex(int offset) {
        this.offsets.add(offset);
    }

    /** Adds the properties of the next run. */
    final void add(ValueRecord properties) {
        this.records.add(properties);
    }

    /**
     * Stores run index as starting at offset with the given properties, as a formatted disk page
     * lists them; missing runs before it stay empty.
     */
    final void setRange(int index, int offset, ValueRecord properties) {
        while (this.records.size() <= index) {
            this.records.add(null);
        }
        while (this.offsets.size() <= index) {
            this.offsets.add(offset);
        }
        this.records.set(index, properties);
        this.offsets.set(index, offset);
    }

    /**
     * Turns the character positions that bound the runs into file offsets of a Unicode text that
     * starts at base: each position counts two bytes (as PlcfStructure.shiftIndices does).
     */
    final void setBaseOffset(int base) {
        for (int i = 0; i < this.offsets.size(); i++) {
            this.offsets.set(i, base + 2 * this.offsets.get(i));
        }
    }

    /**
     * Adds the run from start to end with the given properties. The runs of the formatted disk
     * pages follow each other, so start closes the previous run.
     */
    final void addRun(int start, int end, ValueRecord properties) {
        if (this.offsets.isEmpty()) {
            this.offsets.add(start);
        } else {
            this.offsets.set(this.offsets.size() - 1, start);
        }
        this.records.add(properties);
        this.offsets.add(end);
    }

    /**
     * The index of the run boundary at offset (a run starts there, or the last run ends there), or
     * -1 when no boundary is at offset.
     */
    final int findIndex(int offset) {
        // The boundaries are in file order.
        int index = Collections.binarySearch(this.offsets, offset);
        return index >= 0 ? index : -1;
    }

    /**
     * The index of the run that holds offset, or -1 when offset is before the first run or at or
     * after the end of the last.
     */
    final int findRun(int offset) {
        // The last run starting at or before offset is the candidate; the runs are in file order.
        int low = 0;
        int high = this.records.size() - 1;
        int found = -1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (offsetAt(middle) <= offset) {
                found = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        if (found >= 0 && offset < offsetAt(found + 1)) {
            return found;
        }
        return -1;
    }

    /** The number of runs. */
    final int size() {
        return this.records.size();
    }

    /** The properties of run index. */
    final ValueRecord get(int index) {
        return this.records.get(index);
    }

    /**
     * Boundary index: the start of run index, or for the index after the last run its end (the
     * last boundary).
     */
    final int offsetAt(int index) {
        return index < this.offsets.size() ? this.offsets.get(index) : this.offsets.get(this.offsets.size() - 1);
    }
}
