package app.layout;

/**
 * The cached cells of an area of a SortedEntries table (an external book's CRN cache), row by row
 * and within a row by column; cells without an entry are skipped. getKind() is the row of the
 * current entry and getValue() the entry, its code the column.
 */
class EntryAreaIterator extends BaseFormula {
    private final SortedEntries entries;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;
    /** The index of the row block being read. */
    private int block;
    /** The first column not read yet in that block. */
    private int nextColumn;
    private int row = -1;
    private CellValue3 current;

    EntryAreaIterator(SortedEntries entries, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.entries = entries;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
        int index = entries.find(firstRow);
        this.block = index < 0 ? -index - 1 : index;
        this.nextColumn = firstColumn;
    }

    @Override
    public boolean hasNext() {
        while (this.block < this.entries.getCount()) {
            RecordBlock rowBlock = this.entries.get(this.block);
            int rowIndex = rowBlock.getLength();
            if (rowIndex > this.lastRow) {
                break;
            }
            if (this.nextColumn <= this.lastColumn) {
                // seek stops at the entry of the column or at the first one after it, and leaves
                // that entry's column in the probe.
                CellValue3 probe = new CellValue3(this.nextColumn);
                int offset = rowBlock.seek(probe, -1, (short) 0, false, false);
                if (offset >= 0 && probe.code >= this.nextColumn && probe.code <= this.lastColumn) {
                    int column = probe.code;
                    CellValue3 entry = new CellValue3(column);
                    // readEntry counts a plain entry's code up from the one before it.
                    entry.code = (short) (column - 1);
                    rowBlock.readEntry(offset, entry);
                    this.current = entry;
                    this.row = rowIndex;
                    this.nextColumn = column + 1;
                    return true;
                }
            }
            this.block++;
            this.nextColumn = this.firstColumn;
        }
        this.current = null;
        return false;
    }

    @Override
    public Object next() {
        return this.current;
    }

    @Override
    public CellValue3 getValue() {
        return this.current;
    }

    /** The row of the current entry. */
    @Override
    public int getKind() {
        return this.row;
    }
}
