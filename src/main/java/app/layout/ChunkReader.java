package app.layout;

/**
 * Reader and writer over one chunk of the cell store: a row record (RecordState: flags, style,
 * height) and its entries (cells), addressed by position. The entries are read into and written
 * from CellValue3 holders; mode and mask arguments select which parts of a record or
 * entry are copied. Implemented by CellStore (a single cell), PackedPage (the packed page of a
 * sheet's cells) and RunTable's record cursor.
 */
abstract class ChunkReader {

    // ---- entries, counts and the row record
    /**
     * Puts value in place of the value of the entry at position i, keeping the entry's kind and
     * its other parts (ContourSet swaps a cell's formula object for its copy): the entry is read
     * with getCell and written back with store. Nothing happens when there is no entry.
     */
    public void replaceValue(int i, Object value) {
        CellValue3 entry = this.getCell(i, new CellValue3());
        if (entry == null) {
            return;
        }
        entry.value = value;
        this.store(i, entry);
    }


    public abstract int getStart();
    public abstract int getCount();
    public abstract int getFlags(int i);
    public abstract int getKind(int i);
    public abstract Object getValue(int i);
    public abstract int getType(int i);
    public abstract int getSubIndex(int i);
    public abstract int store(int i, CellValue3 cell);
    public abstract void setFlags(int i, int v);
    public abstract void setSubIndex(int i, int v);
    public abstract boolean isContiguous();
    public abstract Object getNullValue();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract int getStatus();
    public abstract boolean isSparse();
    public abstract void clear();
    public abstract void release(int stamp);
    public abstract int findCell(int row, int col);
    public abstract int findIndex(int hint, boolean forward);
    public abstract void addToCount(int i, int delta);
    public abstract boolean isEmptyRange(int startIdx, int endIdx);
    public abstract int hasRange(int startIdx, int endIdx);
    public abstract int compareRange(int startIdx, int endIdx, int stampA);
    public abstract IndexIterator rangeIterator(int startIdx, int endIdx, boolean descending);
    public abstract IndexIterator createEmpty();
    public abstract CellValue3 cellAt(int stamp, CellValue3 out, int mode);
    public abstract CellValue3 getCell(int i, CellValue3 out);
    public abstract int loadFrom(int rowIdx, ChunkReader src, int fromIdx, int fromStamp, int rangeLen);
    public abstract int storeAll(int start, CellValue3[] data, int idx, int count);
    public abstract byte getByte(int index);
    public abstract void setByte(int index, byte val);
    public abstract void setStatus(int val);
    public abstract void setHeight(int val);
    public abstract int countInRow(int row);
    public abstract void copyCell(int row, CellValue3 cell);
    public abstract void copyCellPartial(int row, CellValue3 cell, int field);
    public abstract RecordState read(RecordState row, int index);
    public abstract void write(RecordState row, int index);
    public abstract void clearRange(int startIdx, int endIdx);
    public abstract int sizeOf(int row);
    public abstract int countAt(int a, int b);
    public abstract void trim(int minCapacity);

    // ---- packed storage: positions, headers, ranges

    public abstract RecordState fillHeader(RecordState e, int posMask);
    public abstract int previousIndex(int pos, boolean isTail);
    public abstract void setEntry(int pos, CellValue3 e);
    public abstract void setValueAt(int insertionPoint, CellValue3 value, int setMask);
    public abstract void setHeader(RecordState e, int mask);
    public abstract CellValue3 getValue(int index, CellValue3 e);
    public abstract boolean allowsDuplicates();
    public abstract boolean isFixedWidth();
    public abstract int advance();
    public abstract void switchPage(int vnew);
    public abstract int lengthOf(int pos);
    public abstract void advanceCursor();
    public abstract int getFrameSize();
    public abstract int valueKindSize(int pos);
    public abstract int plen();
    public abstract Object getConstant(int pos);
    public abstract void setSlotValue(int pos, int nsize);
    public abstract int readFirstValue();
    public abstract int getIntValue(int pos);
    public abstract void setIntValue(int pos, int value);
    public abstract Object saveState();
    public abstract void setLength(int len);
    public abstract boolean tryReclaim(int freeMin, int freeThresh);
    public abstract byte readByteAt(int off);
    public abstract void setShortValue(int value);
    public abstract IndexIterator query(int min, int max, int limit, int offs, boolean dir);
    public abstract int readIndexAt(int pos);
    public abstract IndexIterator subRangeCursor(int fromPos, int toPos, boolean inclusive);
    public abstract void setConstants(CacheTable arr);
    public abstract int searchForward(int index, int posHint);
    public abstract int findPosition(int index, int posHint);
    public abstract int indexOf(int index);
    public abstract IndexIterator fullRange();
    public abstract int toIndex(int position);
    public abstract void deleteRange(int position, int length);
    public abstract int binarySearch(int key, int firstHint, int secondHint);
    public abstract int removeRange(int first, int last);
    public abstract void truncateTo(int newSize);
    public abstract void addToValues(int fromPos, int delta);
    /**
     * Copies len entries of src, from fromPos (negative: the first entry), to insertionPoint
     * (negative: the end), entry by entry; returns the insertion point.
     * PackedPage overrides it with a byte copy between packed pages.
     */
    public int copyFrom(int insertionPoint, ChunkReader src, int fromPos, int len, int maxLength) {
        if (len < 1) return insertionPoint;
        if (fromPos < 0) fromPos = 0;
        if (insertionPoint < 0) insertionPoint = this.getCount();
        for (int i = 0; i < len; i++) {
            this.setOrAppend(insertionPoint + i, src.readEntryInto(fromPos + i, new CellValue3(), 7));
        }
        return insertionPoint;
    }
    public abstract int setOrAppend(int position, CellValue3 value);
    public abstract int insertAll(int position, CellValue3[] values, int fromPos, int len);
    public abstract CellValue3 readEntryInto(int pos, CellValue3 nd, int flags);

    // ---- cursor over records and cell values

    public abstract int spanAt(int x);
    public abstract void putCell(int i, CellValue3 n);
    public abstract void putCellWith(int i, CellValue3 n, int flags);
    public abstract boolean isRandomAccess();
    public abstract boolean isSeekable();
    public abstract int nextIndex();
    public abstract void seekTo(int position);
    public abstract int getRef(int index);
    public abstract void reset();
    public abstract int getIndex();
    public abstract void adjustCount(int firstIndex, int secondIndex);
    public abstract int getCode();
    public abstract int insertCells(int pos, CellValue3[] array, int offset, int count);
    public abstract void setRef(int index, int value);
    public abstract int insertRun(int startIndex, int len, int value);
    public abstract Object getHandle();
    public abstract int getLength(int i);
    public abstract void resolveValue(int i, int id);
    public abstract void setCode(int code);
    public abstract boolean setRange(int packedBounds, int gen);
    public abstract int indexOf(int expectedPos, int fm);
    public abstract int indexOfFrom(int expectedPos, int fm);
    public abstract int indexOfAny(int fm);
    public abstract IndexIterator iterateAll();
    public abstract int mapIndex(int pos);
    public abstract IndexIterator iterate(int i, int start, boolean dir);
    public abstract void removeAt(int index);
    public abstract void shiftIndex(int start, int amount);
    /**
     * Inserts count entries of source, from start (negative: the first entry), at position
     * (negative: the end), cell by cell through CellValue3 holders with all parts copied; returns
     * position. RunTable's cursor overrides it to share or copy its run records directly.
     */
    public int insertFrom(int position, ChunkReader source, int start, int count, int mode) {
        if (count < 1) return position;
        if (start < 0) start = 0;
        if (position < 0) position = this.getCount();
        for (int i = 0; i < count; i++) {
            this.insertCell(position + i, source.cellAt(start + i, new CellValue3(), 7));
        }
        return position;
    }
    public abstract int insertCell(int pos, CellValue3 n);
    public abstract int assignFrom(ChunkReader source, int mode);

    // ---- row view used by the rows, cursors and writers

    /** The row record's flag word at index (0 holds the row flags, 1 the extended flags). */
    public abstract int getWord(int index);

    public abstract void setWord(int index, int value);

    /** The style (XF) index of the row itself. */
    public abstract int getStyleIndex();

    public abstract void setStyleIndex(int index);

    /** The position of the entry for column col, or a negative insertion point when there is none. */
    public abstract int positionOf(int col);

    /** The column of the entry at position pos. */
    public abstract int getColumn(int pos);

    /** The last entry position before pos (-1 from the end); nonEmpty skips empty entries. */
    public abstract int lastPosition(int pos, boolean nonEmpty);

    /** How many entries lie in the columns first to last. */
    public abstract int count(int first, int last);

    /** How many entries column col holds. */
    public abstract int getCount(int col);

    /** The flags of the cell at position pos. */
    public abstract int getCellFlags(int pos);

    /** The style index of the cell at position pos. */
    public abstract int getCellStyle(int pos);

    /** Sets the style index of the cell at position pos. */
    public abstract void setEntryStyle(int pos, int styleIndex);

    /** The shared string index of the text cell at position pos. */
    public abstract int getStringIndex(int pos);

    public abstract void setStringIndex(int pos, int index);

    /** Walks the positions of all entries in order. */
    public abstract IndexIterator indexes();

    /** Walks the positions of the entries that hold a cell. */
    public abstract IndexIterator cellIterator();

    /** Walks the positions from first to last (negative for open ends) from the end backwards. */
    public abstract IndexIterator reverseIndexes(int first, int last, boolean nonEmpty);

    /** Walks the keys (columns) of the entries in order. */
    public abstract IndexIterator keys();

    /** Whether the entries keep their values as objects rather than packed codes. */
    public abstract boolean storesObjects();

    /** Whether entries may be changed through this reader. */
    public abstract boolean isWritable();

    public abstract boolean isReadOnly();

    /** The backing array of the packed entries. */
    public abstract Object getPointer();

    /** Moves the read cursor to position pos (-1 resets it). */
    public abstract void setCursor(int pos);

    /** The storage slot of the row; negative once the row was removed. */
    public abstract int getSlot();

    /** Marks the row as changed for the writers. */
    public abstract void markChanged();

    // ---- row operations under the names the readers, writers and cursors use

    /** The position of the entry for column col, or -insertionPoint - 1 (positionOf). */
    public int find(int col) {
        return this.positionOf(col);
    }

    /** The position of the entry for column col searched from position hint, or -insertionPoint - 1. */
    public int find(int col, int hint) {
        return this.indexOf(col, hint);
    }

    /** As find(col, from): the position of column col searched from position from. */
    public int findRange(int col, int from) {
        return this.indexOf(col, from);
    }

    /** Moves the columns of the entries from position pos on by delta (shiftIndex). */
    public void shiftRows(int pos, int delta) {
        this.shiftIndex(pos, delta);
    }

    /** Inserts count entries of src from position start at position pos (insertFrom); returns pos. */
    public int copyRange(int pos, ChunkReader src, int start, int count, int mode) {
        return this.insertFrom(pos, src, start, count, mode);
    }

    /** Marks the row as changed for the writers (markChanged). */
    public void touch(int first, int last) {
        this.markChanged();
    }

    /** Sets the style index of the cell at position pos (setEntryStyle). */
    public void setCellStyle(int pos, int styleIndex) {
        this.setEntryStyle(pos, styleIndex);
    }

    /**
     * Walks the positions of the entries in the columns first to last (negative: open ends), from
     * the last backwards when reverse is set; null when no entry lies there.
     */
    public IndexIterator locate(int first, int last, boolean reverse) {
        int count = this.getCount();
        int low = 0;
        if (first >= 0) {
            low = this.positionOf(first);
            low = low < 0 ? -low - 1 : low;
        }
        int high = count - 1;
        if (last >= 0) {
            high = this.positionOf(last);
            high = high < 0 ? -high - 2 : high;
        }
        if (count == 0 || high < low) {
            return null;
        }
        return this.rangeIterator(low, high, reverse);
    }

    /** As locate (the walk over the whole row when both bounds are open). */
    public IndexIterator locateNear(int first, int last, boolean reverse) {
        return this.locate(first, last, reverse);
    }

    /** As locate: the entries of the columns first to last, or null. */
    public IndexIterator openSource(int first, int last, boolean reverse) {
        return this.locate(first, last, reverse);
    }

    /**
     * The value of the entry at column read into out (as cellAt reads it); out as it is when the
     * row has no entry at column.
     */
    public CellValue3 readValue(int column, CellValue3 out, int flags) {
        int pos = this.positionOf(column);
        return pos < 0 ? out : this.cellAt(pos, out, flags);
    }

    /**
     * Walks the columns (keys) of the entries between first and last (a negative bound leaves
     * that end open), in column order or from the last backwards (reverse). The columns are
     * taken when the walk is made.
     */
    public IndexIterator columnCursor(int first, int last, boolean reverse) {
        int[] columns = new int[Math.max(4, this.getCount())];
        int count = 0;
        IndexIterator all = this.keys();
        for (int key = all.next(); key >= 0; key = all.next()) {
            if ((first < 0 || key >= first) && (last < 0 || key <= last)) {
                if (count == columns.length) {
                    columns = java.util.Arrays.copyOf(columns, count * 2);
                }
                columns[count++] = key;
            }
        }
        if (reverse) {
            for (int a = 0, b = count - 1; a < b; a++, b--) {
                int t = columns[a];
                columns[a] = columns[b];
                columns[b] = t;
            }
        }
        return new ColumnWalk(columns, count);
    }

    /** A walk over a fixed list of columns (columnCursor). */
    private static final class ColumnWalk implements IndexIterator {
        private final int[] columns;
        private final int count;
        private int next;

        ColumnWalk(int[] columns, int count) {
            this.columns = columns;
            this.count = count;
        }

        @Override
        public int next() {
            return this.next < this.count ? this.columns[this.next++] : -this.next - 1;
        }

        @Override
        public void reset() {
            this.next = 0;
        }

        @Override
        public void seek(int key) {
            this.next = 0;
            while (this.next < this.count && this.columns[this.next] != key
                    && (this.columns[this.next] < key) == (this.columns[0] <= this.columns[this.count - 1])) {
                this.next++;
            }
        }

        @Override
        public void seek(int key, int index) {
            if (key >= 0) {
                this.seek(key);
            } else {
                this.reset();
            }
        }
    }
}
