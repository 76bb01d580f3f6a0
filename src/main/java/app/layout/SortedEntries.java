package app.layout;

import java.util.ArrayList;

/**
 * The cached cells of one sheet as a list of row blocks sorted by row: each RecordBlock holds the
 * entries of one row, keyed by column, and its getLength() is the row number. External link
 * caches (CRN records) and the lookup cursors read it.
 */
class SortedEntries {

    /** What a cell without an entry reads as in the cursors over the table. */
    Operand emptyValue = EmptyValue3.EMPTY;

    /** Set when the table holds every cell of its range, so a missing cell is #REF! instead of empty. */
    boolean complete;

    private final ArrayList blocks = new ArrayList();

    int getCount() {
        return this.blocks.size();
    }

    RecordBlock get(int index) {
        return (RecordBlock) this.blocks.get(index);
    }

    /**
     * Binary search for the block of the given row. Returns its index, or -(insertion point) - 1
     * when the row has no block, as Arrays.binarySearch does.
     */
    int find(int row) {
        int low = 0;
        int high = this.blocks.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midRow = get(mid).getLength();
            if (midRow < row) {
                low = mid + 1;
            } else if (midRow > row) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /** The block of the given row, inserted in order when the row has none yet. */
    RecordBlock getRow(int row) {
        int index = find(row);
        if (index >= 0) {
            return get(index);
        }
        RecordBlock block = new RecordBlock(row);
        this.blocks.add(-index - 1, block);
        return block;
    }

    /** Whether any row holds at least one entry. */
    boolean hasData() {
        for (int i = 0; i < this.blocks.size(); i++) {
            if (get(i).hasEntries()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entry of the cell at row and column, read into a new CellValue3 (code = column), or null
     * when the row has no block or the block no entry for the column.
     */
    CellValue3 lookup(int row, int column) {
        int index = find(row);
        if (index < 0) {
            return null;
        }
        RecordBlock block = get(index);
        CellValue3 entry = new CellValue3(column);
        int offset = block.seek(entry, -1, (short) 0, false, false);
        if (offset < 0 || entry.code != (short) column) {
            return null;
        }
        // readEntry counts a plain entry's code up from the one before it.
        entry.code = (short) (column - 1);
        block.readEntry(offset, entry);
        return entry;
    }

    /** Replaces the rows with copies of the source's rows. */
    void copyFrom(SortedEntries source) {
        this.blocks.clear();
        for (int i = 0; i < source.getCount(); i++) {
            RecordBlock block = new RecordBlock(source.get(i).getLength());
            block.copyFrom(source.get(i));
            this.blocks.add(block);
        }
        this.emptyValue = source.emptyValue;
        this.complete = source.complete;
    }
}
