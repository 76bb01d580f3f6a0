/*
 * Caches a sheet's rows for read-only access. Row pointers sit in slots sorted by row number,
 * filled at construction or as rows are asked for, and a three-entry most-recently-used cache sits
 * in front of lookups. fetchCell binary-searches the slots and, on a miss, finds the row in the
 * index and inserts it into its slot. The two enumerators walk a slot range and merge in index
 * rows that are not cached yet. rowCount, rowPointers and rowPositions are shared by the cache and
 * its enumerators, which spot inserts made elsewhere by comparing rowCount with the value they
 * last saw.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;

class ImmutableCellCache implements CellsAccessor, RowColumnSource {

    private CellFactory source;
    private RowSet context;
    /**
     * Row index of the sheet: its size fixes the slot capacity, and it supplies rows that are not
     * cached yet.
     */
    private IndexSet rowTree;
    /**
     * The three most recently returned CellRefs. cacheState records which of them are filled and
     * in what recency order (see getCellRef).
     */
    private CellRef cachedFirst;
    private CellRef cachedSecond;
    private CellRef cachedThird;
    /**
     * 0 is empty, 1 holds only cachedFirst, 2 and 3 hold the first two with first or second most
     * recent, and 4 to 9 hold all three in one of the six recency orders.
     */
    private int cacheState;
    /**
     * One pointer array per cached row, in slots 0 to rowCount - 1 by ascending row number. The
     * length is the total row count, or rowCount when preloading trimmed it.
     */
    private int[][] rowPointers;
    /**
     * For each slot, the pager position to restore when a CellRef is built for it; it is -1 until
     * getCell records one, and it shifts in step with rowPointers.
     */
    private int[] rowPositions;
    private int rowCount;
    /**
     * Slot found by the last binary search, passed as the starting guess for the next one.
     */
    private int hint = 0;
    /**
     * lastRowIndex receives the constructor's local first and firstRowIndex its local last;
     * getLastRow and getLastDataRow return them.
     */
    private final int lastRowIndex;
    private final int firstRowIndex;
    /**
     * Node position from the last rowTree.findNode, passed back as its starting point.
     */
    private int scanPosition;

    ImmutableCellCache(CellFactory source, RowSet context, int options) {
        this.source = source;
        this.context = context;
        this.rowTree = context.owner.getIndexSet();
        // Capacity covers every row of the index, so inserts fit without growing the array as long
        // as each row is inserted once.
        this.rowPointers = new int[rowTree.size()][];
        // options: bit 1 loads every row in ascending order, bit 2 then skips rows without cells
        this.rowCount = 0;

        int first = -1, last = -1;

        // With one row or none nothing is preloaded: rowCount stays 0, both bounds stay -1, and
        // rows come in on demand.
        if (rowPointers.length > 1 && (options & 1) != 0) {
            boolean excludeEmpty = (options & 2) != 0;
            IndexIterator iterator = rowTree.iterate(-1, -1, false);
            int rowIndex;
            ChunkReader row = null;

            while (((rowIndex = iterator.next()) >= 0)) {
                row = this.rowTree.readRow(rowIndex);
                // With bit 2 set, rows whose getCount is zero get no slot.
                if (!excludeEmpty || row.getCount() > 0) {
                    this.rowPointers[this.rowCount++] = (int[]) row.getPointer();
                }
            }
            // Trimming makes rowCount equal the array length. fetchCell and the enumerators read
            // that as all rows cached, so skipped empty rows are never inserted later.
            if (this.rowCount < this.rowPointers.length) {
                int[][] ra = new int[this.rowCount][];
                System.arraycopy(this.rowPointers, 0, ra, 0, this.rowCount);
                this.rowPointers = ra;
            }

            if (rowCount > 0) {
                int c = rowCount - 1;
                // row is the last row the walk read. If it has cells it sits in slot rowCount - 1,
                // so c steps below it; otherwise c starts at the last slot. Example: with rowCount
                // 3 and a last row that has cells but none flagged, slots 1 and then 0 are
                // examined.
                if (row.getCount() > 0) {
                    c--;
                    first = row.getIndex();
                    IndexIterator cellIterator = row.cellIterator();
                    while ((rowIndex = cellIterator.next()) >= 0) {
                        if (row.getCellFlags(rowIndex) != 0) {
                            last = row.getIndex();
                            break;
                        }
                    }
                }
                // When first is still unset it comes from the first row examined here. Earlier
                // slots are walked until one has a cell with nonzero flags.
                if (last < 0 && c > -1) {
                    row = this.rowTree.readRowAt(this.rowPointers[c]);
                    if (first < 0)
                        first = row.getIndex();
                    IndexIterator acc = row.cellIterator();
                    while ((rowIndex = acc.next()) >= 0) {
                        if (row.getCellFlags(rowIndex) != 0) {
                            last = row.getIndex();
                            break;
                        }
                    }
                    while (last < 0 && --c >= 0) {
                        row = this.rowTree.readRowAt(this.rowPointers[c]);
                        acc = row.cellIterator();
                        while ((rowIndex = acc.next()) >= 0) {
                            if (row.getCellFlags(rowIndex) != 0) {
                                last = row.getIndex();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (rowPointers.length > 1) {
            // Without bit 1 the index is walked with direction true, opposite to slot order. Rows
            // are cached only until the first row holding a cell with nonzero flags, and the rest
            // are inserted on demand.
            IndexIterator iterator = rowTree.iterate(-1, -1, true);
            ChunkReader row;
            int rowIndex;
            for (row = null; ((rowIndex = iterator.next()) >= 0); ) {
                row = this.rowTree.readRow(rowIndex);
                this.rowPointers[this.rowCount++] = (int[]) row.getPointer();
                if (row.getCount() > 0) {
                    if (first < 0) {
                        first = row.getIndex();
                    }
                    IndexIterator cellIterator = row.cellIterator();
                    while ((rowIndex = cellIterator.next()) >= 0) {
                        if (row.getCellFlags(rowIndex) != 0) {
                            last = row.getIndex();
                            break;
                        }
                    }
                    if (last > -1) {
                        break;
                    }
                }
            }

            // The walk filled slots in reverse order, so the filled prefix is reversed in place.
            // For example, rowCount 5 gives halfRows 2: slots 1 and 3 swap, then 0 and 4, and slot
            // 2 stays put.
            int halfRows = rowCount >> 1;

            for (int i = halfRows - 1; i > -1; i--) {
                int itmpAddr[] = rowPointers[i];
                rowPointers[i] = rowPointers[rowCount - 1 - i];
                rowPointers[rowCount - 1 - i] = itmpAddr;
            }
        }

        this.lastRowIndex = first;
        this.firstRowIndex = last;
        this.rowPositions = new int[rowPointers.length];
        for (int i = 0; i < rowPositions.length; i++)
            rowPositions[i] = -1;
    }

    /**
     * Returns a CellRef for a row number. A cached row comes from its slot; otherwise the row is
     * found in the index and inserted at the slot the search reported, and null means no such row.
     * A negative search result -p - 1 names insertion slot p.
     */
    private CellRef fetchCell(int rowIndex) {
        int index = ArrayOps.binarySearch(this, rowIndex, hint);
        hint = index;
        if (index > -1) {
            return createCell(hint);
        }

        hint = -index - 1;
        // Every row is already cached, so a miss means the row does not exist. hint is pulled back
        // from rowCount to the last slot so the next search starts inside the array.
        if (rowCount == rowPointers.length) {
            if (hint == rowCount) {
                --hint;
            }
            return null;
        }

        // findNode encodes a missing node the same way, and its position is kept either way to
        // start the next lookup.
        int pos = rowTree.findNode(rowIndex, scanPosition);
        scanPosition = pos;
        if (pos < 0) {
            scanPosition = -pos - 1;
            return null;
        } else {
            // insertRow shifts the slots from hint upward by one, which keeps them sorted.
            return new CellRef(source, context, insertRow(scanPosition, hint), false);
        }
    }

    @Override
    public boolean isImmutable() {
        return true;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public ChunkReader getRow(int rowIndex) {
        CellRef cell = getCellRef(rowIndex);
        return cell == null ? null : cell.reader;
    }

    /**
     * Checks the cached CellRefs most-recent-first for the current state and moves a hit to the
     * front by changing only cacheState. On a miss, fetchCell's result replaces the least recent
     * entry and becomes most recent. Example: in state 8 (third, first, second), a hit on second
     * gives 7 (second, third, first), and a miss overwrites second and also gives 7. A null fetch
     * leaves the entries and the state unchanged.
     */
    @Override
    public CellRef getCellRef(int rowIndex) {
        CellRef cell;
        switch (cacheState) {
            // Reached with state 0, when nothing is cached yet.
            default:
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 1;
                    cachedFirst = cell;
                }
                break;
            // Only cachedFirst is filled, so a new row goes into cachedSecond as most recent,
            // giving state 3.
            case 1:
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    return cachedFirst;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 3;
                    cachedSecond = cell;
                }
                break;
            // States 2 and 3 hold two entries, with first or second most recent; a third row fills
            // cachedThird.
            case 2:
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    return cachedFirst;
                }
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    cacheState = 3;
                    return cachedSecond;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 8;
                    cachedThird = cell;
                }
                break;
            case 3:
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    return cachedSecond;
                }
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    cacheState = 2;
                    return cachedFirst;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 9;
                    cachedThird = cell;
                }
                break;
            // States 4 to 9 are the six orders of three entries, most recent first: 4
            // first-second-third, 5 first-third-second, 6 second-first-third, 7
            // second-third-first, 8 third-first-second, 9 third-second-first.
            case 4:
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    return cachedFirst;
                }
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    cacheState = 6;
                    return cachedSecond;
                }
                if (cachedThird.reader.getIndex() == rowIndex) {
                    cacheState = 8;
                    return cachedThird;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 8;
                    cachedThird = cell;
                }
                break;
            case 5:
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    return cachedFirst;
                }
                if (cachedThird.reader.getIndex() == rowIndex) {
                    cacheState = 8;
                    return cachedThird;
                }
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    cacheState = 6;
                    return cachedSecond;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 6;
                    cachedSecond = cell;
                }
                break;
            case 6:
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    return cachedSecond;
                }
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    cacheState = 4;
                    return cachedFirst;
                }
                if (cachedThird.reader.getIndex() == rowIndex) {
                    cacheState = 9;
                    return cachedThird;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 9;
                    cachedThird = cell;
                }
                break;
            case 7:
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    return cachedSecond;
                }
                if (cachedThird.reader.getIndex() == rowIndex) {
                    cacheState = 9;
                    return cachedThird;
                }
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    cacheState = 4;
                    return cachedFirst;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 4;
                    cachedFirst = cell;
                }
                break;
            case 8:
                if (cachedThird.reader.getIndex() == rowIndex) {
                    return cachedThird;
                }
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    cacheState = 5;
                    return cachedFirst;
                }
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    cacheState = 7;
                    return cachedSecond;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 7;
                    cachedSecond = cell;
                }
                break;
            case 9:
                if (cachedThird.reader.getIndex() == rowIndex) {
                    return cachedThird;
                }
                if (cachedSecond.reader.getIndex() == rowIndex) {
                    cacheState = 7;
                    return cachedSecond;
                }
                if (cachedFirst.reader.getIndex() == rowIndex) {
                    cacheState = 5;
                    return cachedFirst;
                }
                if ((cell = fetchCell(rowIndex)) != null) {
                    cacheState = 5;
                    cachedFirst = cell;
                }
                break;
        }
        return cell;
    }

    @Override
    public int getLastDataRow() {
        return firstRowIndex;
    }

    /**
     * Reads the second-to-last element of the slot's pointer array. The enumerators compare this
     * value with rowTree.getRowIndex results and use it as the slot's row number.
     */
    @Override
    public int getRowStartColumn(int i) {
        int iaAddr[] = rowPointers[i];
        return iaAddr[iaAddr.length - 2];
    }

    @Override
    public Cell getCell(int i, int j) {
        CellRef cell = getCellRef(i);
        if (cell == null) {
            return null;
        } else {
            Cell cellValue0 = cell.pager.get(j, true, false);
            // The slot is searched again because a hit in the three-entry cache leaves hint stale,
            // and inserts may have shifted slots since. The pager position is saved so createCell
            // can restore it for this slot.
            hint = ArrayOps.binarySearch(this, i, hint);
            rowPositions[hint] = cell.pager.getLastIndex();
            return cellValue0;
        }
    }

    @Override
    public int getLastRow() {
        return lastRowIndex;
    }

    /**
     * Looks first for a loaded cell at the column code and makes sure its value is computed.
     * Otherwise it reads the value from the row data at the column's position, or returns null
     * when the row or the column is absent.
     */
    @Override
    public CellValue3 getCellValue(int rowIndex, CellValue3 columnLetter2, int o) {
        CellRef cell = getCellRef(rowIndex);

        if (cell == null) {
            return null;
        }

        Cell cv;

        if ((cv = cell.pager.findCell(columnLetter2.code)) != null) {
            cv.ensureValue();
            return cv.value;
        }

        // rowIndex is reused here to hold the column's position within the row.
        if ((rowIndex = cell.pager.indexOf(columnLetter2.code)) < 0) {
            return null;
        } else {
            return cell.reader.cellAt(rowIndex, columnLetter2, o);
        }
    }

    /**
     * flag true gives the enumerator that walks slots downward from the range end, and false the
     * one that walks upward from its start.
     */
    @Override
    public IndexSetCursor enumerateRows(int i, int j, boolean flag) {
        return flag ? new ForwardRowEnumerator(this, i, j) : new BackwardRowEnumerator(this, i, j);
    }

    CellRef wrapRow(ChunkReader row) {
        return new CellRef(source, context, row, false);
    }

    /**
     * Reads the row at node position insertIndex and opens slot i for it, shifting later pointers
     * and saved positions up by one. Capacity is the total row count, so callers insert only rows
     * that are not in a slot yet.
     */
    ChunkReader insertRow(int insertIndex, int i) {
        ChunkReader row = rowTree.readRow(insertIndex);
        if (i < rowCount) {
            System.arraycopy(rowPointers, i, rowPointers, i + 1, rowCount - i);
            System.arraycopy(rowPositions, i, rowPositions, i + 1, rowCount - i);
        }

        rowPointers[i] = (int[]) row.getPointer();
        rowPositions[i] = -1;
        rowCount++;
        return row;
    }

    public int getRowKey(int rowIndex) {
        int[] i = rowPointers[rowIndex];
        return i[i.length - 1];
    }

    /**
     * Takes a slot index, not a row number, and reads that slot's row through its stored pointer.
     */
    ChunkReader loadRow(int rowIndex) {
        return rowTree.readRowAt(rowPointers[rowIndex]);
    }

    /**
     * rowIndex is a slot here, and the pager resumes from the position saved for that slot.
     */
    CellRef createCell(int rowIndex) {
        CellRef cellRef = new CellRef(source, context, loadRow(rowIndex), false);
        cellRef.pager.setLastIndex(rowPositions[rowIndex]);
        return cellRef;
    }

    /*
     * RowColumnSource, the row source a RowSet reads through in a read mode, over the same cache.
     */

    /** The rows stay as they were when the cache was made. */
    public boolean isValid() {
        return isImmutable();
    }

    /** The value of the cell in row at column key.code (see getCellValue). */
    public CellValue3 setItem(int row, CellValue3 key, int flags) {
        return getCellValue(row, key, flags);
    }

    /** The cell at row and column (see getCell). */
    public Cell getRange(int row, int column) {
        return getCell(row, column);
    }

    /** The number of rows of the sheet: the row index's, whether cached yet or not. */
    public int getCount() {
        return rowPointers.length;
    }

    /** One past the highest row number held (0 when the sheet has no rows). */
    public int getSize() {
        int last = rowTree.getAdjacentNode(-1, true);
        return last < 0 ? 0 : rowTree.getRowIndex(last) + 1;
    }

    /** A walk over the rows numbered first to last, from the last backwards when reverse is set. */
    public LineCursor getCursor(int first, int last, boolean reverse) {
        return enumerateRows(first, last, reverse).asLineCursor();
    }

    /** The row with that number as a CellRef (see getCellRef). */
    public CellRef getCell(int row) {
        return getCellRef(row);
    }

    /**
     * Shared state of the two enumerators over the slot range startIndex to endIndex, end
     * exclusive. While rows of the range are missing from the cache, cursor walks them in the
     * index and each moveNext merges the next one into the slots. Once the slot span equals count,
     * exhausted is set and only slots are read.
     */
    private abstract class RowEnumerator extends IndexSetCursor {
        protected ImmutableCellCache owner;
        protected int startIndex;
        protected int endIndex;
        /**
         * Rows in the range: the number the index holds, or the slot span when every row was
         * already cached.
         */
        protected final int count;
        /**
         * Row numbers bounding the range, replaced in the constructor by the first and last rows
         * actually found.
         */
        protected final int rangeStart;
        protected final int rangeEnd;
        protected ChunkReader currentRow;
        protected CellRef currentCell;
        protected IndexIterator cursor;
        /**
         * rowIndex is the current slot; nextRow is the next index node from cursor, or -1 when
         * cursor is done or unused.
         */
        protected int rowIndex;
        protected int nextRow;
        /**
         * owner.rowCount at the last refresh; a different value means slots were inserted,
         * possibly through another user of the cache.
         */
        private int lastModCount;
        private boolean exhausted;
        /**
         * Row number of the current position, kept so refresh can find its slot again after
         * inserts; it is -1 before the first move.
         */
        protected int pendingIndex = -1;

        @Override
        public Object getCurrent() {
            return getCellRef();
        }

        @Override
        public void reset() {
            super.reset();
            currentCell = null;
            currentRow = null;
            pendingIndex = -1;
            refresh();
            resetPosition();
            // The cursor is rewound and its first node read ahead into nextRow, which moveNext
            // expects before each step.
            if (!exhausted) {
                cursor.reset();
                nextRow = cursor.next();
            }
        }

        /**
         * Positions cursor at the row and reads ahead, then drops the loaded row and CellRef; the
         * subclasses then set rowIndex.
         */
        @Override
        public void seek(int rowIndex) {
            pendingIndex = -1;
            refresh();
            if (!exhausted) {
                cursor.seek(rowIndex);
                nextRow = cursor.next();
            }
            currentRow = null;
            currentCell = null;
        }

        /**
         * Does nothing except report a message through ExceptionFormatter.
         */
        @Override
        public void synchronize(int rangeStart, int rangeEnd) {
            ExceptionFormatter.report("Check the logic of using CellsAccessorImmutableCache.RowEnumerator, it should not be synchronized.");
        }

        @Override
        public int getRowKey() {
            return owner.getRowKey(rowIndex);
        }

        @Override
        public ChunkReader getRow() {
            if (currentRow != null) {
                return currentRow;
            }

            currentRow = owner.loadRow(rowIndex);
            return currentRow;
        }

        /**
         * Built lazily from the row, which is loaded once per position; moveNext, seek and reset
         * clear both.
         */
        @Override
        public CellRef getCellRef() {
            if (currentCell == null) {
                if (currentRow == null) {
                    currentRow = owner.loadRow(rowIndex);
                }
                currentCell = owner.wrapRow(currentRow);
            }
            return currentCell;
        }

        /**
         * Returns at once unless rowCount changed since the last call.
         */
        @Override
        public void refresh() {
            if (owner.rowCount == lastModCount) {
                return;
            }

            lastModCount = owner.rowCount;

            // All rows of the range are already cached, so inserts elsewhere can only move the
            // range up. The new slot of rangeStart gives the shift applied to both ends and to the
            // position.
            if (exhausted) {
                int delta;
                if ((delta = ArrayOps.binarySearch(owner, rangeStart, startIndex) - startIndex) > 0) {
                    startIndex += delta;
                    endIndex += delta;
                    rowIndex += delta;
                }
                return;
            }

            // Both ends are searched again, and endIndex is exclusive. Example: with rows 2, 5 and
            // 9 in slots 0 to 2, rangeEnd 5 is found at 1 and rangeEnd 6 gives insertion point 2,
            // so both yield endIndex 2.
            startIndex = ArrayOps.binarySearch(owner, rangeStart, startIndex);

            if (startIndex < 0)
                startIndex = -startIndex - 1;

            endIndex = ArrayOps.binarySearch(owner, rangeEnd, endIndex);
            endIndex = endIndex < 0 ? -endIndex - 1 : endIndex + 1;

            // The slots now hold every row the index had for the range, so the cursor is no longer
            // needed.
            if (endIndex - startIndex == count) {
                exhausted = true;
                cursor = null;
                nextRow = -1;
            }

            // Inserts shift slots, so the position is recovered by searching for its row number.
            if (pendingIndex > -1)
                rowIndex = ArrayOps.binarySearch(owner, pendingIndex, rowIndex);
            else
                resetPosition();
        }

        protected abstract void resetPosition();

        @Override
        public boolean isCached() {
            return true;
        }

        /**
         * A negative bound means an open end. When the cache is not full, the index is walked once
         * over the range to count its rows and find the row numbers at both ends. The cursor is
         * then rewound if some of those rows are still missing from the slots.
         */
        RowEnumerator(ImmutableCellCache owner, int rangeStart, int rangeEnd, boolean direction) {
            this.owner = owner;
            int rangeMatches = 0;
            int rangeFirstRowIndex = rangeStart;
            int rangeLastRowIndex = rangeEnd;
            lastModCount = owner.rowCount;
            nextRow = -1;

            if (rangeStart >= 0 || rangeEnd >= 0) {
                if (lastModCount < owner.rowPointers.length) {
                    cursor = owner.rowTree.iterateRange(rangeStart, rangeEnd, direction);

                    if (cursor != null && (nextRow = cursor.next()) >= 0) {
                        rangeMatches = 1;
                        int nodeIndex;
                        // With direction true the cursor returns rows from the top down, so its
                        // first row is the upper bound and its last row the lower one.
                        if (direction) {
                            rangeLastRowIndex = owner.rowTree.getRowIndex(nodeIndex = nextRow);
                        } else {
                            rangeFirstRowIndex = owner.rowTree.getRowIndex(nodeIndex = nextRow);
                        }

                        while ((nextRow = cursor.next()) >= 0) {
                            nodeIndex = nextRow;
                            rangeMatches++;
                        }

                        if (direction) {
                            rangeFirstRowIndex = owner.rowTree.getRowIndex(nodeIndex);
                        } else {
                            rangeLastRowIndex = owner.rowTree.getRowIndex(nodeIndex);
                        }
                    }
                } else {
                    // A full cache needs no index walk; rangeMatches -1 marks that count comes
                    // from the slot span.
                    exhausted = true;
                    rangeMatches = -1;
                }

                // No row lies in the range, so the enumerator is empty with both slot ends at -1.
                if (rangeMatches == 0) {
                    count = 0;
                    this.rangeStart = rangeStart;
                    this.rangeEnd = rangeEnd;
                    startIndex = endIndex = -1;
                    exhausted = true;
                    return;
                }

                endIndex = -1;

                if (rangeStart < 0) {
                    startIndex = 0;
                } else if ((startIndex = ArrayOps.binarySearch(owner, rangeStart, -1)) < 0) {
                    startIndex = -startIndex - 1;
                    // A single-row range whose row is not cached yet gives an empty slot span.
                    if (rangeEnd == rangeStart) {
                        endIndex = startIndex;
                    }
                } else if (rangeEnd == rangeStart) {
                    endIndex = startIndex + 1;
                }

                // An open upper end runs to the last cached slot.
                if (rangeEnd < 0) {
                    endIndex = lastModCount;
                } else if (endIndex < 0) {
                    endIndex = ArrayOps.binarySearch(owner, rangeEnd, -1);
                    endIndex = endIndex < 0 ? -endIndex - 1 : endIndex + 1;
                }

                if (rangeMatches < 0) {
                    count = endIndex - startIndex;
                    // With a full cache, the bounds come from the row numbers in the end slots.
                    if (count > 1) {
                        rangeFirstRowIndex = owner.getRowStartColumn(startIndex);
                        rangeLastRowIndex = owner.getRowStartColumn(endIndex - 1);
                    } else if (count == 1) {
                        rangeLastRowIndex = rangeFirstRowIndex = owner.getRowStartColumn(startIndex);
                    }
                } else {
                    count = rangeMatches;
                    // There are fewer slots than index rows, so rows still need merging; the
                    // counting walk drained the cursor, so it is rewound.
                    if (endIndex - startIndex < rangeMatches) {
                        exhausted = false;
                        cursor.reset();
                        nextRow = cursor.next();
                    } else {
                        exhausted = true;
                        cursor = null;
                        nextRow = -1;
                    }
                }

                this.rangeStart = rangeFirstRowIndex;
                this.rangeEnd = rangeLastRowIndex;
            } else {
                // With no bounds given, the range is the whole index.
                this.count = owner.rowPointers.length;
                startIndex = 0;
                endIndex = lastModCount;
                // Some rows are uncached: the cursor's first row is one end of the index, and
                // getAdjacentNode(-1, ...) supplies the other.
                if (endIndex < count) {
                    exhausted = false;
                    cursor = owner.rowTree.iterate(-1, -1, direction);
                    nextRow = cursor.next();
                    int i = owner.rowTree.getRowIndex(nextRow);

                    if (direction) {
                        rangeLastRowIndex = i;
                        rangeFirstRowIndex = owner.rowTree.getRowIndex(owner.rowTree.getAdjacentNode(-1, false));
                    } else {
                        rangeLastRowIndex = owner.rowTree.getRowIndex(owner.rowTree.getAdjacentNode(-1, true));
                        rangeFirstRowIndex = i;
                    }

                    this.rangeStart = rangeFirstRowIndex;
                    this.rangeEnd = rangeLastRowIndex;
                } else {
                    this.rangeStart = rangeStart;
                    this.rangeEnd = rangeEnd;
                    exhausted = true;
                    nextRow = -1;
                }
            }
        }
    }

    private class ForwardRowEnumerator extends RowEnumerator {
        /**
         * Steps one slot down. While cursor has rows, the index's next row is compared with the
         * slot's row: a higher index row is not cached yet, so it is inserted just above the slot
         * and becomes current, and the cursor advances either way. Example: after slot 1 (row 7),
         * the step reaches slot 0 (row 3) while the index's next row is 5. Since 5 > 3, row 5 is
         * inserted at slot 1, becomes current, and endIndex grows by one.
         */
        @Override
        public boolean moveNext() {
            currentRow = null;
            currentCell = null;
            refresh();
            int posRowIndex = rowIndex - 1;
            rowIndex = posRowIndex;
            int pendingRangeStart;

            if (nextRow < 0) {
                if (rowIndex < startIndex) {
                    return false;
                } else {
                    pendingRangeStart = owner.getRowStartColumn(rowIndex);
                }
            } else if (rowIndex >= startIndex) {
                if (owner.rowTree.getRowIndex(nextRow) > owner.getRowStartColumn(rowIndex)) {
                     posRowIndex = ++rowIndex;
                     owner.insertRow(nextRow, posRowIndex);
                     ++endIndex;
                }
                nextRow = cursor.next();
                 pendingRangeStart = owner.getRowStartColumn(rowIndex);
            } else {
                 owner.insertRow(nextRow, startIndex);
                 ++rowIndex;
                 ++endIndex;
                 nextRow = cursor.next();
                 pendingRangeStart = owner.getRowStartColumn(rowIndex);
            }

            pendingIndex = pendingRangeStart;
            return true;
        }

        @Override
        public void seek(int rowIndex) {
            super.seek(rowIndex);
            // A found slot k gives k + 1 and a missing row its insertion point, so the next
            // moveNext lands on that row or on the highest cached row below it.
            this.rowIndex = ArrayOps.binarySearch(owner, rowIndex, this.rowIndex);

            if (this.rowIndex < 0) {
                this.rowIndex = -this.rowIndex - 1;
            } else {
                this.rowIndex++;
            }
        }

        @Override
        protected void resetPosition() {
            // The first moveNext then lands on endIndex - 1, the top slot of the range.
            rowIndex = endIndex;
        }

        ForwardRowEnumerator(ImmutableCellCache owner, int startPointer, int endPointer) {
            super(owner, startPointer, endPointer, true);
            rowIndex = this.endIndex;
        }
    }

    private class BackwardRowEnumerator extends RowEnumerator {
        /**
         * Steps one slot up. The index's next row is inserted before the slot when it is lower
         * than the slot's row, or at the end once the walk has passed endIndex, and the inserted
         * row becomes current.
         */
        @Override
        public boolean moveNext() {
            currentRow = null;
            currentCell = null;
            refresh();
            int posRowIndex = rowIndex + 1;
            rowIndex = posRowIndex;
            int pendingRangeStart;

            if (nextRow < 0) {
                if (rowIndex >= endIndex) {
                    return false;
                } else {
                    pendingRangeStart = owner.getRowStartColumn(rowIndex);
                }
            } else {
                if (rowIndex < endIndex) {
                    if (owner.rowTree.getRowIndex(nextRow) < owner.getRowStartColumn(rowIndex)) {
                        owner.insertRow(nextRow, rowIndex);
                        ++endIndex;
                    }
                } else {
                    owner.insertRow(nextRow, posRowIndex);
                    ++endIndex;
                }
                nextRow = cursor.next();
                pendingRangeStart = owner.getRowStartColumn(rowIndex);
            }

            pendingIndex = pendingRangeStart;
            return true;
        }

        @Override
        public void seek(int rowIndex) {
            super.seek(rowIndex);
            // A found slot k gives k - 1 and a missing row its insertion point minus one, so the
            // next moveNext lands on that row or on the lowest cached row above it.
            this.rowIndex = ArrayOps.binarySearch(owner, rowIndex, this.rowIndex);

            if (this.rowIndex < 0) {
                this.rowIndex = -this.rowIndex - 2;
            } else {
                this.rowIndex--;
            }
        }

        @Override
        protected void resetPosition() {
            // The first moveNext then lands on startIndex.
            rowIndex = startIndex - 1;
        }

        BackwardRowEnumerator(ImmutableCellCache accessor, int rangeFirstRowIndex, int rangeLastRowIndex) {
            super(accessor, rangeFirstRowIndex, rangeLastRowIndex, false);
            rowIndex = startIndex - 1;
        }
    }
}
