package app.layout;

/**
 * Hands out the Cell objects of one row (CellRef.pager): the cells are made over the row's entry
 * positions (the positions in the row's reader) and a subclass decides how many it keeps
 * (SegmentCache one, LruSlotCache a few, RangeLayout none).
 */
abstract class CellCache {
    /** The row whose cells are handed out. */
    final CellRef cellRef;

    CellCache(CellRef cellRef) {
        this.cellRef = cellRef;
    }

    /** The cell at entry position index, made (and its value read) when not kept. */
    abstract Cell getEntry(int index);

    /**
     * The cell at entry position index when the row has that entry; null otherwise. The two flags
     * are passed on to load and refresh.
     */
    abstract Cell fetch(int index, boolean first, boolean second);

    /** The kept cell at entry position index; null when none is kept (never loads). */
    abstract Cell peek(int index);

    /** Forgets every kept cell (the row's entries moved or changed). */
    abstract void clear();

    /** The last index the cache was pointed at; -1 when none. */
    abstract int getLastIndex();

    abstract void setLastIndex(int lastIndex);

    /** The entry position of column in the row; negative when the row has no entry there. */
    int indexOf(int column) {
        return this.cellRef.reader.positionOf(column);
    }

    /** The cell of column, or null when the row has no entry for it. */
    Cell get(int column, boolean first, boolean second) {
        int index = this.indexOf(column);
        if (index < 0) {
            return null;
        }
        return this.fetch(index, first, second);
    }

    /** The kept cell of column; null when the row has no entry there or its cell is not kept (never loads). */
    Cell findCell(int column) {
        int index = this.indexOf(column);
        return index < 0 ? null : this.peek(index);
    }

    /** The cell at entry position index (see getEntry). */
    Cell getAt(int index) {
        return this.getEntry(index);
    }

    /**
     * A new cell for column at entry position index that is not stored in the row yet (the caller
     * stores it): its value is empty and carries the column.
     */
    Cell create(int index, int column, boolean first, boolean second) {
        CellValue3 value = new CellValue3();
        value.index = column;
        return new Cell(this.cellRef, index, value, true);
    }

    /**
     * Makes the cell at entry position index with its value read from the row; null when the row
     * has no such entry, or when column is not negative and the entry holds another column.
     */
    Cell load(int index, int column, boolean first, boolean second) {
        ChunkReader reader = this.cellRef.reader;
        if (index < 0 || index >= reader.getCount()) {
            return null;
        }
        if (column >= 0 && reader.getColumn(index) != column) {
            return null;
        }
        return new Cell(this.cellRef, index);
    }

    /**
     * Reads cell's value again from entry position index of the row; false (cell unchanged) when
     * the row no longer has that entry.
     */
    boolean refresh(Cell cell, int index, boolean first, boolean second) {
        ChunkReader reader = this.cellRef.reader;
        if (index < 0 || index >= reader.getCount()) {
            return false;
        }
        cell.index = index;
        cell.value = reader.cellAt(index, new CellValue3(), 7);
        return true;
    }
}
