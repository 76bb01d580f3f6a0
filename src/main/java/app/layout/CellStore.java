package app.layout;

/**
 * Single-cell view of a {@code ChunkReader}, backed by one reused
 * {@code CellValue3} and one {@code RecordState}.
 */
class CellStore extends ChunkReader {

    /**
     * Every index maps onto this one cell; getCell and cellAt hand it out directly, so a caller
     * writing into the returned CellValue3 changes the store's only cell.
     */
    private final CellValue3 cells = new CellValue3();
    RecordState row = new RecordState();

    @Override public int getStart() { return 0; }

    @Override
    public int getCount() { return 1; }

    @Override public int getFlags(int i) { return cells.flags; }
    @Override public int getKind(int i) { return cells.type; }
    @Override public Object getValue(int i) { return cells.value; }
    @Override public int getType(int i) { return cells.count; }
    /**
     * Kinds 5 and 4 keep the sub-index inside the value object itself; every other kind has none
     * and reports -1.
     */
    @Override public int getSubIndex(int i) {
        switch (cells.type) {
            case 5: return ((ArrayValue2) cells.value).index;
            case 4: return ((FormulaToken2) cells.value).offset;
            default: return -1;
        }
    }

    @Override public int store(int i, CellValue3 cell) { cells.copyFrom(cell); return 0; }
    @Override public void setFlags(int i, int v) { cells.flags = v; }
    /**
     * Kinds other than 5 and 4 have nowhere to hold a sub-index, so the write is dropped.
     */
    @Override public void setSubIndex(int i, int v) {
        switch (cells.type) {
            case 5: ((ArrayValue2) cells.value).index = v; break;
            case 4: ((FormulaToken2) cells.value).offset = v; break;
        }
    }
    @Override public boolean isContiguous() { return true; }
    @Override public Object getNullValue() { return null; }
    @Override public int getWidth() { return row.index; }
    @Override public int getHeight() { return row.code; }
    @Override public int getStatus() { return row.status; }
    @Override public boolean isSparse() { return false; }
    @Override public void clear() {}
    @Override public void release(int stamp) {}
    @Override public int findCell(int row, int col) { return 0; }
    @Override public int findIndex(int hint, boolean forward) { return -1; }

    @Override
    public void addToCount(int i, int delta) {
        // Only index 0 or below changes the count; positive indices are ignored because just one
        // cell exists.
        if (i <= 0) cells.count += delta;
    }

    @Override
    public boolean isEmptyRange(int startIdx, int endIdx) { return false; }

    @Override
    public int hasRange(int startIdx, int endIdx) { return 0; }

    @Override
    public int compareRange(int startIdx, int endIdx, int stampA) { return 0; }

    @Override
    public IndexIterator rangeIterator(int startIdx, int endIdx, boolean descending) {
        return new FixedIndexIterator(0, descending ? -1 : -2);
    }

    @Override
    public IndexIterator createEmpty() {
        return new FixedIndexIterator(0, -2);
    }

    @Override
    public CellValue3 cellAt(int stamp, CellValue3 out, int mode) {
        return cells;
    }

    @Override
    public CellValue3 getCell(int i, CellValue3 out) {
        return cells;
    }

    @Override
    public int loadFrom(int rowIdx, ChunkReader src, int fromIdx, int fromStamp, int rangeLen) {
        // A negative fromIdx asks src for an index; if src still finds none, the cell keeps its
        // current contents.
        if (fromIdx < 0) fromIdx = src.findIndex(-1, false);
        if (fromIdx > -1) {
            CellValue3 c = src.cellAt(fromIdx, cells, 7);
            // src may fill cells directly when passed as out; copying only when another object
            // comes back avoids copying the cell onto itself.
            if (c != cells) cells.copyFrom(c);
        }
        return 0;
    }

    @Override
    public int storeAll(int start, CellValue3[] data, int idx, int count) {
        cells.copyFrom(data[idx]);
        return 0;
    }

    // -- Row methods --

    @Override public byte getByte(int index) {
        // Index 0 reads flags; any other index reads extFlags.
        return index == 0 ? row.flags : row.extFlags;
    }

    @Override public void setByte(int index, byte val) {
        if (index == 0) {
            row.flags = val;
        } else {
            row.extFlags = val;
        }
    }

    @Override public void setStatus(int val) { row.status = val; }

    /**
     * Narrowed to short, so values outside the short range wrap.
     */
    @Override public void setHeight(int val) { row.code = (short) val; }

    @Override
    public int countInRow(int row) { return 0; }

    @Override
    public void copyCell(int row, CellValue3 cell) {
        // Copying the cell onto itself is skipped.
        if (cell != cells) cells.copyPartial(cell, 4);
    }

    @Override
    public void copyCellPartial(int row, CellValue3 cell, int field) {
        if (cell != cells) cells.copyPartial(cell, field);
    }

    @Override
    public RecordState read(RecordState row, int index) {
        return this.row;
    }

    @Override
    public void write(RecordState row, int index) {
        // Copying the shared row onto itself is skipped.
        if (row != this.row) {
            this.row.copyFields(row, index);
        }
    }

    @Override
    public void clearRange(int startIdx, int endIdx) {
        // no-op
    }

    @Override
    public int sizeOf(int row) { return 0; }

    @Override
    public int countAt(int a, int b) { return 0; }

    @Override
    public void trim(int minCapacity) {
        // no-op
    }

}
