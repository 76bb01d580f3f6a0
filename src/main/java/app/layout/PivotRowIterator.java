/*
 * Walks the non-empty cells of a row range, limited to a column span, one block at a time.
 * RowRangeCursor supplies row blocks, and each block's ChunkReader gives a column cursor whose
 * next() returns a cell index, or a negative value when the block is done. advanceTo moves to the
 * next block that has such a cursor. hasNext must come before each next: it steps the index and
 * clears the per-cell Cell and value, which getCurrentItem and getValue then build lazily. When
 * caching is requested, cursor positions are saved and re-seeked before each step, and on unpacked
 * ranges each finished block span is marked in the source range.
 */
package app.layout;

class PivotRowIterator extends AbstractPartSource {
    private ChunkReader records;

    private final short startColumn;
    private final short endColumn;

    // 源目区域
    private final RowRangeCursor sourceRange;

    /**
     * True only when caching was requested and the source range is not packed; it gates the
     * markRange calls in hasNext.
     */
    private final boolean useCache;

    /**
     * True whenever caching was requested; currentPosition then tracks the cursor so hasNext can
     * seek back to it.
     */
    private final boolean hasIndex;
    private final boolean includeEmpty;

    private IndexIterator cursor;

    private final int flags;

    private int currentIndex;
    private int currentPosition;

    private Cell currentRow;
    private CellRef currentItem; // 当前行对应的元素
    private CellValue3 cachedResult;
    /**
     * One CellValue3 reused for every cell when values are reused and empties are included; null
     * otherwise.
     */
    private final CellValue3 emptyResult;

    private boolean exhausted;

    PivotRowIterator(CellFactory cellSources,
                     int startRow,
                     short startColumn,
                     int endRow,
                     short endColumn,
                     boolean includeEmpty,
                     int flags,
                     boolean useCache) {
        this.startColumn = startColumn;
        this.endColumn = endColumn;

        // The sheet's rows are reached through RowRangeCursor.select below.

        // When values are reused, includeEmpty is honored and one shared CellValue3 serves every row.
        // Otherwise includeEmpty is forced true with no shared CellValue3, so getValue passes null to
        // readValue.
        if (cellSources.getOptions().reuseValues()) {
            if (includeEmpty) {
                this.includeEmpty = true;
                emptyResult = new CellValue3();
            } else {
                this.includeEmpty = false;
                this.emptyResult = null;
            }
        } else {
            this.includeEmpty = true;
            this.emptyResult = null;
        }

        this.sourceRange = RowRangeCursor.select(cellSources, startRow, endRow);

        // -1 means no cell has been read yet; hasNext fills in the first one.
        currentIndex = -1;

        boolean initCache = false;
        boolean hasIndexList = false;
        int effectiveFlags = flags;

        if (sourceRange == null) {
            exhausted = true;
        } else {

            // Loads the first block that has a cursor but reads no index, leaving the first cell
            // to hasNext.
            advanceTo(false);

            if (useCache) {
                this.currentPosition = -1;
                hasIndexList = true;
                // Example: flags 0x3 become 0x2 before they reach readValue.
                effectiveFlags = flags & 0xFFFFFFFE; // clearing a flag
                initCache = !sourceRange.isPacked();
            }
        }
        this.hasIndex = hasIndexList;
        this.useCache = initCache;
        this.flags = effectiveFlags;
    }

    PivotRowIterator(CellFactory cellSources,
                     CellRange range,
                     boolean includeEmpty,
                     int flags) {
        // Range form: columns are narrowed to short and caching is off.
        this(cellSources, range.firstRow,
                (short) range.firstColumn, range.lastRow, (short) range.lastColumn,
                includeEmpty, flags, false);
    }

    PivotRowIterator(CellFactory cellSources, boolean includeEmpty, int flags) {
        this(cellSources, -1, (short) -1, -1, (short) -1,
                includeEmpty, flags, false);
    }

    /**
     * Takes the next block and accepts it if it has a cursor and, when computeIndex is set, that
     * cursor yields an index. Otherwise it scans later blocks until one qualifies, or marks the
     * iterator exhausted. With computeIndex false, any block with a cursor is enough. When an
     * index is found and hasIndex is set, its position in the block is recorded.
     */
    private void advanceTo(boolean computeIndex) {
        if (!sourceRange.hasNextBlock()) {
            exhausted = true;
        } else {
            records = sourceRange.nextBlock();
            cursor = records.columnCursor(startColumn, endColumn, false);
            if (cursor == null || computeIndex && (currentIndex = cursor.next()) <= -1) {
                while (sourceRange.hasNextBlock()) {
                    records = sourceRange.nextBlock();
                    cursor = records.columnCursor(startColumn, endColumn, false);
                    if (cursor != null) {
                        if (!computeIndex)
                            return;
                        if ((currentIndex = cursor.next()) <= -1)
                            continue;

                        if (hasIndex)
                            currentPosition = records.positionOf(currentIndex);
                        return;
                    }
                }

                exhausted = true;

            } else if (computeIndex && hasIndex)
                currentPosition = records.positionOf(currentIndex);
        }

    }

    @Override
    public boolean hasNext() {
        if (exhausted)
            return false;

        if (hasIndex)
            cursor.seek(currentPosition, currentIndex);

        // Clears the per-cell caches so getCurrentItem and getValue rebuild them for the new
        // index.
        currentRow = null;
        cachedResult = null;

        int next = cursor.next(); 
        currentIndex = next;

        // 如果当前行有元素, 则继续读
        if (next > -1) {
            if (hasIndex)
                currentPosition = records.positionOf(next);
            return true;
        }

        // 没有元素, 则换下一个行区间 
        currentItem = null;
        // currentItem has just been cleared so getRecord fetches row info for the next block. With
        // caching on an unpacked range, the span from this block's index to the range end is
        // marked before moving on.
        if (useCache) {
            sourceRange.beginUpdate();
            sourceRange.markRange(records.getIndex(), sourceRange.getEnd());
        }

        // computeIndex is true here, so the next block must actually yield a cell; hasNext then
        // returns true only with a valid currentIndex.
        advanceTo(true);
        return !exhausted;
    }

    @Override
    public Object next() {
        // Does not advance: calling next twice without hasNext returns the same cell.
        return getCurrentItem();
    }

    @Override
    public int getKind() {
        // Index of the current block, not of the cell.
        return this.records.getIndex();
    }

    @Override
    public CellValue3 getValue() {
        // readValue fills the shared emptyResult when empties are included, and a fresh CellValue3
        // otherwise; the result is kept until the next hasNext.
        if (cachedResult == null)
            cachedResult = records.readValue(currentIndex, includeEmpty ? emptyResult : new CellValue3(), flags);

        return cachedResult;
    }

    /**
     * 返回内部的 records 引用
     */
    @Override
    public ChunkReader createPart() {
        return records;
    }

    public CellRef getRecord() {
        // Row info is fetched once per block, because hasNext clears it only when it changes
        // block.
        if (currentItem == null)
            currentItem = sourceRange.getRowInfo();

        return currentItem;
    }

    public Cell getCurrentItem() {
        if (currentRow == null) {
            // Arguments run left to right, so getValue has filled cachedResult before it is
            // compared by identity with emptyResult to set the last flag.
            currentRow = new Cell(getRecord(),
                    currentIndex, getValue(), cachedResult == emptyResult);
        }
        return currentRow;
    }
}
