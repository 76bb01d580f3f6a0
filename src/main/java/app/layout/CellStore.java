/*
 * Adapts the ChunkReader interface to a store holding exactly one cell at position 0 and one row
 * record. Reads return the shared cell or record themselves rather than filling the caller's
 * object, and writes copy into them unless the caller passed those same objects. Range, search and
 * removal calls reduce to comparing a key against the cell's column in cells.code. Most of the
 * many alias methods delegate to a small set of core operations, and the paging and cursor
 * operations do nothing.
 */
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
    /**
     * The only row record: getWidth, getHeight and getStatus read its index, code and status
     * fields, and read hands it out in place of the caller's record.
     */
    RecordState row = new RecordState();

    @Override public int getStart() { return 0; }

    @Override
    public int getCount() { return 1; }

    /**
     * Through getByte, index 0 reads row.flags and any other index, negative ones included, reads
     * row.extFlags.
     */
    @Override public int getFlags(int i) { return getByte(i); }
    @Override public int getKind(int i) { return cells.type; }
    @Override public Object getValue(int i) { return cells.value; }
    @Override public int getType(int i) { return cells.code; }
    /**
     * Only types 5 (ArrayValue2) and 4 (FormulaToken2) carry a sub-index; any other type reads as
     * -1, and setSubIndex ignores writes for them.
     */
    @Override public int getSubIndex(int i) {
        switch (cells.type) {
            case 5: return ((ArrayValue2) cells.value).index;
            case 4: return ((FormulaToken2) cells.value).offset;
            default: return -1;
        }
    }

    /**
     * The position is ignored: any store overwrites the single cell with a copy of the given cell.
     */
    @Override public int store(int i, CellValue3 cell) { cells.copyFrom(cell); return 0; }
    @Override public void setFlags(int i, int v) { setByte(i, (byte) v); }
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
        // Only a shift that starts at or before position 0 moves the cell. For example, a column
        // code of 3 with addToCount(0, 2) becomes 5, while addToCount(1, 2) leaves it at 3.
        if (i <= 0) cells.code += delta;
    }

    @Override
    public boolean isEmptyRange(int startIdx, int endIdx) { return false; }

    @Override
    public int hasRange(int startIdx, int endIdx) { return 0; }

    @Override
    public int compareRange(int startIdx, int endIdx, int stampA) { return 0; }

    @Override
    public IndexIterator rangeIterator(int startIdx, int endIdx, boolean descending) {
        // The range bounds are ignored; the iterator always starts at position 0, and only the
        // second argument depends on the direction.
        return new FixedIndexIterator(0, descending ? -1 : -2);
    }

    @Override
    public IndexIterator createEmpty() {
        return new FixedIndexIterator(0, -2);
    }

    @Override
    public CellValue3 cellAt(int stamp, CellValue3 out, int mode) {
        // The out argument is neither filled nor returned: callers must use the returned object,
        // which is the store's own cell, so writing into it changes the store.
        return cells;
    }

    @Override
    public CellValue3 getCell(int i, CellValue3 out) {
        return cells;
    }

    @Override
    public int loadFrom(int rowIdx, ChunkReader src, int fromIdx, int fromStamp, int rangeLen) {
        // A negative start asks the source where its entry is; the rowIdx, fromStamp and rangeLen
        // arguments are never used.
        if (fromIdx < 0) fromIdx = src.findIndex(-1, false);
        if (fromIdx > -1) {
            // The store's own cell is passed as the out buffer with mode 7. If the source fills it
            // in place no copy is needed; otherwise the returned cell is copied over it.
            CellValue3 c = src.cellAt(fromIdx, cells, 7);
            if (c != cells) cells.copyFrom(c);
        }
        return 0;
    }

    @Override
    public int storeAll(int start, CellValue3[] data, int idx, int count) {
        // Only the first cell of the run is kept. For example, storeAll(0, arr, 2, 3) leaves the
        // store holding arr[2].
        if (count > 0) cells.copyFrom(data[idx]);
        return 0;
    }

    // -- Row methods --

    @Override public byte getByte(int index) {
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
     * The value is narrowed to short, so anything above 32767 wraps: 40000 is stored as -25536.
     */
    @Override public void setHeight(int val) { row.code = (short) val; }

    @Override
    public int countInRow(int row) { return 0; }

    @Override
    public void copyCell(int row, CellValue3 cell) {
        // Skipped when the caller passes the store's own cell, which getCell hands out, so the
        // cell is never copied onto itself.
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
        if (row != this.row) {
            // Copies only when the caller's record is not the shared one that read returned.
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


    // -- ChunkReader under its other names (the packed page's, RunTable's cursor's and the row
    // readers'), each the single-cell operation above that does the same thing. The one cell sits
    // at position 0; its column is cells.code, its style cells.index; the row record is row.

    @Override public RecordState fillHeader(RecordState e, int posMask) { return read(e, posMask); }
    @Override public void setHeader(RecordState e, int mask) { write(e, mask); }
    @Override public int getIndex() { return getWidth(); }
    @Override public int getFrameSize() { return getWidth(); }
    @Override public int getCode() { return getHeight(); }
    @Override public int readFirstValue() { return getHeight(); }
    @Override public void setCode(int code) { setHeight(code); }
    @Override public void setShortValue(int value) { setHeight(value); }
    @Override public int plen() { return getStatus(); }
    @Override public int getStyleIndex() { return getStatus(); }
    @Override public void setLength(int len) { setStatus(len); }
    @Override public void setStyleIndex(int index) { setStatus(index); }
    @Override public byte readByteAt(int off) { return getByte(off); }
    @Override public int getWord(int index) { return getByte(index); }
    @Override public void setWord(int index, int value) { setByte(index, (byte) value); }

    /** The column of the cell. */
    @Override public int readIndexAt(int pos) { return getType(pos); }
    @Override public int getColumn(int pos) { return getType(pos); }
    @Override public int spanAt(int x) { return getType(x); }

    /** The style index of the cell. */
    @Override public int lengthOf(int pos) { return cells.index; }
    @Override public int getCellStyle(int pos) { return lengthOf(pos); }
    @Override public int getRef(int index) { return lengthOf(index); }
    @Override public void setSlotValue(int pos, int nsize) { cells.index = nsize; }
    @Override public void setEntryStyle(int pos, int styleIndex) { setSlotValue(pos, styleIndex); }
    @Override public void setRef(int index, int value) { setSlotValue(index, value); }

    /** The value kind of the cell. */
    @Override public int valueKindSize(int pos) { return getKind(pos); }
    @Override public int getCellFlags(int pos) { return getKind(pos); }
    @Override public Object getConstant(int pos) { return getValue(pos); }
    @Override public int getIntValue(int pos) { return getSubIndex(pos); }
    @Override public int getLength(int i) { return getSubIndex(i); }
    @Override public int getStringIndex(int pos) { return getSubIndex(pos); }
    @Override public void setIntValue(int pos, int value) { setSubIndex(pos, value); }
    @Override public void resolveValue(int i, int id) { setSubIndex(i, id); }
    @Override public void setStringIndex(int pos, int index) { setSubIndex(pos, index); }

    @Override public CellValue3 getValue(int index, CellValue3 e) { return getCell(index, e); }
    @Override public CellValue3 readEntryInto(int pos, CellValue3 nd, int flags) { return cellAt(pos, nd, flags); }
    @Override public void setEntry(int pos, CellValue3 e) { copyCell(pos, e); }
    @Override public void putCell(int i, CellValue3 n) { copyCell(i, n); }
    @Override public void setValueAt(int insertionPoint, CellValue3 value, int setMask) { copyCellPartial(insertionPoint, value, setMask); }
    @Override public void putCellWith(int i, CellValue3 n, int flags) { copyCellPartial(i, n, flags); }
    @Override public int setOrAppend(int position, CellValue3 value) { return store(position, value); }
    @Override public int insertCell(int pos, CellValue3 n) { return store(pos, n); }
    @Override public int insertAll(int position, CellValue3[] values, int fromPos, int len) { return storeAll(position, values, fromPos, len); }
    @Override public int insertCells(int pos, CellValue3[] array, int offset, int count) { return storeAll(pos, array, offset, count); }
    @Override public void addToValues(int fromPos, int delta) { addToCount(fromPos, delta); }
    @Override public void shiftIndex(int start, int amount) { addToCount(start, amount); }

    /**
     * Stores len cells, the columns value, value + 1 ...: the one cell takes the last of them,
     * without a value; returns 0.
     */
    @Override
    public int insertRun(int startIndex, int len, int value) {
        if (len > 0) {
            CellValue3 blank = new CellValue3();
            // For example, value 10 and len 3 leave the cell at column 12 with an empty value, and
            // the column is narrowed to short.
            blank.code = (short) (value + len - 1);
            store(0, blank);
        }
        return 0;
    }

    /** The position of column key: 0 for the cell's column, else the insertion point -1 or -2. */
    @Override
    public int indexOf(int index) {
        // With the cell at column 5, indexOf(5) is 0, indexOf(3) is -1 and indexOf(8) is -2.
        return index == cells.code ? 0 : (index < cells.code ? -1 : -2);
    }

    @Override public int positionOf(int col) { return indexOf(col); }
    @Override public int searchForward(int index, int posHint) { return indexOf(index); }
    @Override public int findPosition(int index, int posHint) { return indexOf(index); }
    @Override public int binarySearch(int key, int firstHint, int secondHint) { return indexOf(key); }
    @Override public int indexOf(int expectedPos, int fm) { return indexOf(expectedPos); }
    @Override public int indexOfFrom(int expectedPos, int fm) { return indexOf(expectedPos); }
    @Override public int indexOfAny(int fm) { return indexOf(fm); }
    @Override public int toIndex(int position) { return position; }
    @Override public int mapIndex(int pos) { return pos; }

    /** How many cells column col holds: 1 for the cell's column. */
    @Override public int getCount(int col) { return col == cells.code ? 1 : 0; }

    /** How many cells lie in the columns first to last (negative: open ends): 1 or 0. */
    @Override
    public int count(int first, int last) {
        // With the cell at column 5, count(2, -1) is 1 and count(-1, 4) is 0.
        return (first < 0 || cells.code >= first) && (last < 0 || cells.code <= last) ? 1 : 0;
    }

    /** The position next to pos: the one cell when pos is before it (negative or backwards from past it). */
    @Override
    public int previousIndex(int pos, boolean isTail) {
        if (isTail) {
            // Going backwards, any position except 0 reaches the cell and 0 itself has nothing
            // before it (-1). Going forwards, only a negative start reaches the cell and
            // everything else is past it (-2).
            return pos < 0 || pos > 0 ? 0 : -1;
        }
        return pos < 0 ? 0 : -2;
    }

    /** The cell's position before pos (the cell when pos is negative or past it); -1 when none or when empty and nonEmpty. */
    @Override
    public int lastPosition(int pos, boolean nonEmpty) {
        int p = previousIndex(pos, true);
        // With nonEmpty set, a cell of kind 0 counts as absent.
        return p >= 0 && nonEmpty && getKind(0) == 0 ? -1 : p;
    }

    /** Empties the cell (its value), as removing the only entry does; returns how many were removed. */
    @Override
    public int removeRange(int first, int last) {
        // Removal proceeds only when the range starts at or before 0 and is not reversed. The cell
        // is replaced by an empty one that keeps its column, so getKind then reads whatever a new
        // CellValue3 holds.
        if ((first > 0) || (last >= 0 && last < first)) {
            return 0;
        }
        CellValue3 empty = new CellValue3();
        empty.code = cells.code;
        cells.copyFrom(empty);
        return 1;
    }

    /**
     * The position is clamped to 0 and used as both ends of the range: deleteRange(-2, 1) empties
     * the cell, deleteRange(3, 1) leaves it alone, and a length of 0 does nothing.
     */
    @Override public void deleteRange(int position, int length) { if (length != 0) removeRange(Math.max(0, position), Math.max(0, position)); }
    @Override public void removeAt(int index) { removeRange(index, index); }
    @Override public void truncateTo(int newSize) { removeRange(0, 0); }

    /** Takes the cell of source; returns 0. */
    @Override
    public int assignFrom(ChunkReader source, int mode) {
        // Passing -1 as the start makes loadFrom look up the source's entry itself; the mode is
        // ignored.
        return loadFrom(0, source, -1, 0, source.getCount());
    }

    @Override public IndexIterator fullRange() { return createEmpty(); }
    @Override public IndexIterator iterateAll() { return createEmpty(); }
    @Override public IndexIterator indexes() { return createEmpty(); }
    @Override public IndexIterator cellIterator() { return createEmpty(); }
    /**
     * Each of these cursors ignores its bounds apart from the direction flag, which rangeIterator
     * turns into its second argument.
     */
    @Override public IndexIterator subRangeCursor(int fromPos, int toPos, boolean inclusive) { return rangeIterator(fromPos, toPos, !inclusive); }
    @Override public IndexIterator iterate(int i, int start, boolean dir) { return rangeIterator(i, start, dir); }
    @Override public IndexIterator reverseIndexes(int first, int last, boolean nonEmpty) { return rangeIterator(first, last, true); }
    @Override public IndexIterator query(int min, int max, int limit, int offs, boolean dir) { return rangeIterator(limit, offs, !dir); }

    /** Walks the cell's column. */
    @Override public IndexIterator keys() { return new FixedIndexIterator(cells.code, -2); }

    /** The store holds one cell and one row record of its own: no pages, cursor or shared tables. */
    @Override public boolean allowsDuplicates() { return false; }
    @Override public boolean isFixedWidth() { return true; }
    @Override public boolean isRandomAccess() { return true; }
    @Override public boolean isSeekable() { return false; }
    @Override public boolean storesObjects() { return true; }
    @Override public boolean isWritable() { return true; }
    @Override public boolean isReadOnly() { return false; }
    @Override public int advance() { return -1; }
    @Override public int nextIndex() { return -1; }
    @Override public void advanceCursor() { }
    @Override public void switchPage(int vnew) { }
    @Override public void seekTo(int position) { }
    @Override public void setCursor(int pos) { }
    @Override public void reset() { }
    @Override public void markChanged() { }
    /**
     * A change that starts at or before position 0 empties the cell; later starts do nothing.
     */
    @Override public void adjustCount(int firstIndex, int secondIndex) { if (firstIndex <= 0) removeRange(0, 0); }
    @Override public void setConstants(CacheTable arr) { }
    @Override public boolean tryReclaim(int freeMin, int freeThresh) { return false; }
    @Override public boolean setRange(int packedBounds, int gen) { return false; }
    @Override public int getSlot() { return 0; }

    /** The store's state is the store itself. */
    @Override public Object saveState() { return this; }
    /**
     * Both the saved state and the pointer are this live store, not a snapshot, so any later
     * change to the store shows through them; the handle is the shared cell.
     */
    @Override public Object getPointer() { return this; }
    @Override public Object getHandle() { return cells; }

}
