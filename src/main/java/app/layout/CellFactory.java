package app.layout;

/**
 * The cells of one sheet: the sheet, its rows (RowSet hands out the CellRef of a row) and the
 * bookkeeping the rows update while cells are written (the highest column used, the changed flag).
 */
class CellFactory {
    /** The sheet the cells belong to. */
    Sheet sheet;
    /** The rows of the sheet. */
    RowSet rows;
    /** The index of the rows: a record per row and the row's cells (a ChunkReader) by position. */
    IndexSet indexSet;
    /** The match settings the rows' validity check uses. */
    MatchContext matchContext;
    /** The column widths in pixels as the table layout scaled them; made by the layout. */
    ScaledValueReader columnWidths;
    /** Whether the rows hand out their cells through a RangeLayout instead of a cell cache. */
    boolean rangeLayout;
    /** The highest column index a row of the sheet uses. */
    private short maxColumn;
    /** Set when a cell or a row changed since the sheet was last written or laid out. */
    private boolean dirty;
    /**
     * The DEFAULTROWHEIGHT of the sheet in twips: the height of a row without its own height
     * (255, 12.75 points, until the record is read); 0 when rows are hidden by default.
     */
    private int defaultRowHeight = 255;
    /** Whether rows without their own record have the thick border flag (bit 5 of a row's flags). */
    private boolean thickRows;
    /** The merged areas of the sheet (MERGEDCELLS), in the order they were merged. */
    final RegionList mergedCells = new RegionList();
    /**
     * The range formulas (data tables) of the sheet whose anchor cell got its value while the
     * sheet was read: the sheet's table formulas for the calculator.
     */
    final java.util.ArrayList formulaCells = new java.util.ArrayList();

    CellFactory(Sheet sheet) {
        this.sheet = sheet;
        this.rows = new RowSet(this);
    }

    /** The read options of the sheet's cell store (whether readers may reuse one value holder). */
    private final Leap options = new Leap();

    Leap getOptions() {
        return this.options;
    }

    Sheet getSheet() {
        return this.sheet;
    }

    RowSet getRowSet() {
        return this.rows;
    }

    IndexSet getIndexSet() {
        return this.indexSet;
    }

    /**
     * Creates the sheet's row index for a load (the binary readers call it when a sheet's cell
     * data starts): a packed index for about rows rows (chunks of 32 rows), its first chunk sized
     * for cols cells, blocks entries of slack per row. Text cells resolve through the workbook's
     * shared string table (made when the workbook has none yet), formula cells through the
     * sheet's array-formula chunk.
     */
    void allocate(int rows, int cols, int blocks) {
        Workbook2 book = this.getWorkbook();
        CacheTable strings = book.sharedStrings != null ? book.sharedStrings : (book.sharedStrings = new NodeList());
        this.indexSet = new PackedIntSet(0, rows, cols, blocks, strings, this.sheet.getData().chunk);
    }

    Workbook2 getWorkbook() {
        return this.sheet.getWorkbook();
    }

    /** The workbook whose default font digit width and cell padding the column widths are measured by. */
    Workbook2 getValueSource() {
        return this.getWorkbook();
    }

    /** The settings the store's sizes are measured with (the scale of the column widths). */
    final MeasureSettings settings = new MeasureSettings();

    /** The style pool of the sheet's workbook, which cell styles are made from and added to. */
    Workbook2 getStylePool() {
        return this.sheet.workbook;
    }

    boolean usesRangeLayout() {
        return this.rangeLayout;
    }

    int getMaxColumn() {
        return this.maxColumn;
    }

    void setMaxColumn(short maxColumn) {
        this.maxColumn = maxColumn;
    }

    /** The last row a cell may be in, as the workbook's file format allows (1048575; 65535 for the older format). */
    int getMaxRow() {
        return this.sheet.getContext().createCursor().getMaxRow();
    }

    /**
     * The last column a cell may be in, as the workbook's file format allows (16383; 255 for the
     * older format) -- not getMaxColumn, the highest column in use.
     */
    int getMaxCol() {
        return this.sheet.getContext().createCursor().getMaxColumn();
    }

    void markDirty() {
        this.dirty = true;
    }

    /** Sets the default row height in twips (0: rows are hidden by default). */
    void setDefaultRowHeight(int twips) {
        this.defaultRowHeight = twips;
    }

    /**
     * The area of rowCount rows and columnCount columns starting at row firstRow and column
     * firstColumn of this sheet.
     */
    ObjectData createRange(int firstRow, int firstColumn, int rowCount, int columnCount) {
        return new ObjectData(this, firstColumn, firstRow, columnCount, rowCount);
    }

    /**
     * The area of columnCount columns and rowCount rows starting at column firstColumn and row
     * firstRow (createRange with the column first, as ObjectData takes it; JsonResultWriter).
     */
    ObjectData createData(int firstColumn, int firstRow, int columnCount, int rowCount) {
        return new ObjectData(this, firstColumn, firstRow, columnCount, rowCount);
    }

    /**
     * Merges the area of rowCount rows and columnCount columns starting at firstRow, firstColumn
     * into one cell: the area is added to the sheet's merged areas.
     */
    void mergeRange(int firstRow, int firstColumn, int rowCount, int columnCount) {
        this.mergedCells.add(new CellRange(firstRow, firstColumn, firstRow + rowCount - 1, firstColumn + columnCount - 1));
        this.markDirty();
    }

    /**
     * A cursor over the rows numbered firstRow to lastRow (inclusive) that the sheet has, in row
     * order; compact rows cache only a few cells. null when no row of the sheet lies in the range.
     */
    SourceCursor find(int firstRow, int lastRow, boolean compact) {
        IndexSet index = this.getIndexSet();
        if (index == null || firstRow > lastRow) {
            return null;
        }
        int start = index.find(firstRow);
        if (start < 0) {
            start = -start - 1;
        }
        int end = index.find(lastRow);
        end = end < 0 ? -end - 1 : end + 1;
        if (end <= start) {
            return null;
        }
        return new SourceCursor(this, start, end, compact);
    }

    /** The row with the given number, or null when the sheet has no such row. */
    CellRef getRow(int row) {
        return this.rows.getRow(row, false, false, false);
    }

    /**
     * The value of the cell at row and the column of probe (its code), read into probe with the
     * given read mode (the reader's cellAt modes; 4 reads the value); null when the row or the
     * cell does not exist.
     */
    CellValue3 findValue(int row, CellValue3 probe, int mode) {
        CellRef cells = this.rows.getRow(row, false, false, false);
        if (cells == null) {
            return null;
        }
        int position = cells.reader.positionOf(probe.code);
        if (position < 0) {
            return null;
        }
        return cells.reader.cellAt(position, probe, mode);
    }

    /** The number of the first row of the sheet that has a record; -1 when the sheet has no rows. */
    int getFirstRow() {
        return this.rows.getCount() == 0 ? -1 : this.rows.getRowAt(0).getRowNumber();
    }

    /** The number of the last row of the sheet that has a record; -1 when the sheet has no rows. */
    int getLastRow() {
        int count = this.rows.getCount();
        return count == 0 ? -1 : this.rows.getRowAt(count - 1).getRowNumber();
    }

    /** The smallest column a cell of the sheet is in; -1 when the sheet has no cells. */
    int getFirstColumn() {
        int first = -1;
        for (int i = 0, n = this.rows.getCount(); i < n; i++) {
            CellRef row = this.rows.getRowAt(i, true);
            if (row.size() == 0) {
                continue;
            }
            int column = row.reader.getColumn(0);
            if (first < 0 || column < first) {
                first = column;
            }
        }
        return first;
    }

    /** The largest column a cell of the sheet is in; -1 when the sheet has no cells. */
    int getLastColumn() {
        int last = -1;
        for (int i = 0, n = this.rows.getCount(); i < n; i++) {
            CellRef row = this.rows.getRowAt(i, true);
            if (row.size() == 0) {
                continue;
            }
            last = Math.max(last, row.lastIndex());
        }
        return last;
    }

    /** Whether a row of the sheet holds a cell. */
    boolean hasCells() {
        return this.getLastColumn() >= 0;
    }

    /** The cell styles of the sheet's workbook. */
    StylePool getStyles() {
        return this.getWorkbook().getStyles();
    }

    /** The default row height in points. */
    double getDefaultRowHeight() {
        return this.defaultRowHeight / 20.0;
    }

    /** The default row height in twips, the height a new row record starts with. */
    int getCode() {
        return this.defaultRowHeight;
    }

    /** Whether rows are shown by default (a default height of 0 hides them). */
    boolean isVisible() {
        return this.defaultRowHeight != 0;
    }

    /** Whether rows without their own record have the thick border flag. */
    boolean isHighlighted() {
        return this.thickRows;
    }

    boolean isDirty() {
        return this.dirty;
    }

    /** The cell at row and column, or null when the row or the cell does not exist. */
    Cell getCell(int row, int column) {
        return this.getCell(row, column, true);
    }

    /** The cell at row and column, made (with its row) when missing. */
    Cell getOrCreateCell(int row, int column) {
        return this.getCell(row, column, false);
    }

    /** The style index of the cell at row and column, or -1 when there is no cell there. */
    int getStyleIndex(int row, int column) {
        Cell cell = this.getCell(row, column, true);
        return cell == null ? -1 : cell.getStyleIndex();
    }

    /**
     * The cell at row and column; with readOnly, null is returned for a missing row or cell,
     * otherwise the row and the cell are made when missing (the callers' reading: the true callers
     * only read and null-check, the false callers write at once).
     */
    Cell getCell(int row, int column, boolean readOnly) {
        CellRef cells = this.rows.getRow(row, !readOnly, false, false);
        if (cells == null) {
            return null;
        }
        return !readOnly ? cells.getCellOrCreate(column) : cells.getCellAt(column);
    }

    /** As visitCells (the name the selector matchers call it by). */
    boolean visitRange(CellRange range, int row, int column, RowMatcher matcher, boolean wrap, boolean allEntries) {
        return this.visitCells(range, row, column, matcher, wrap, allEntries);
    }

    /**
     * Hands the stored entries of range to matcher row by row (each row's reader and the entry's
     * position in it), starting at row, column and going on to the range's end; with wrap the walk
     * then goes on from the range's first cell up to the start. allEntries also hands out the
     * empty entries of a row, not only those that hold a cell. Returns true as soon as the matcher
     * does (the walk stops there), false when it went through.
     */
    boolean visitCells(CellRange range, int row, int column, RowMatcher matcher, boolean wrap, boolean allEntries) {
        if (this.visitRows(range, row, range.lastRow, column, matcher, allEntries)) {
            return true;
        }
        if (!wrap || (row == range.firstRow && column <= range.firstColumn)) {
            return false;
        }
        // The second part ends before the start cell: its row is walked up to column - 1.
        if (row > range.firstRow && this.visitRows(range, range.firstRow, row - 1, range.firstColumn, matcher, allEntries)) {
            return true;
        }
        CellRange head = new CellRange(row, range.firstColumn, row, column - 1);
        return column > range.firstColumn && this.visitRows(head, row, row, range.firstColumn, matcher, allEntries);
    }

    /** Walks the rows first to last of range, the first one from column firstColumn on. */
    private boolean visitRows(CellRange range, int first, int last, int firstColumn, RowMatcher matcher, boolean allEntries) {
        for (int r = Math.max(first, range.firstRow); r <= last; r++) {
            CellRef cells = this.rows.getRow(r, false, false, false);
            if (cells == null || cells.reader == null) {
                continue;
            }
            ChunkReader reader = cells.reader;
            int from = r == first ? Math.max(firstColumn, range.firstColumn) : range.firstColumn;
            IndexIterator it = allEntries ? reader.indexes() : reader.cellIterator();
            for (int pos = it.next(); pos >= 0; pos = it.next()) {
                int col = reader.getColumn(pos);
                if (col < from) {
                    continue;
                }
                if (col > range.lastColumn) {
                    break;
                }
                if (matcher.matches(reader, pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The sheet's column settings (one StyleList per column, in column order). */
    final SheetColumns columnStyles = new SheetColumns();

    SheetColumns getColumnStyles() {
        return this.columnStyles;
    }

    /**
     * The highest outline level of the sheet's rows and of its columns (the sheet format record's
     * iOutLevelRw / iOutLevelCol: how deep the outline symbols go); 0 without an outline.
     */
    private byte rowOutlineLevel;
    private byte columnOutlineLevel;

    /**
     * Groups count rows from firstRow one outline level deeper (the row records' outline level,
     * at most 7, the rows made when missing) and raises the sheet's row outline level to match.
     */
    void groupRows(int firstRow, int count) {
        for (int r = firstRow; r < firstRow + count; r++) {
            CellRef row = this.rows.getRow(r, true, false, false);
            if (row == null) {
                continue;
            }
            int level = Math.min(7, (row.getByteValue() & 0x7) + 1);
            row.setByteValue((byte) level);
            if (level > this.rowOutlineLevel) {
                this.rowOutlineLevel = (byte) level;
            }
        }
    }

    byte getRowOutlineLevel() {
        return this.rowOutlineLevel;
    }

    void setRowOutlineLevel(byte level) {
        this.rowOutlineLevel = level;
    }

    byte getColumnOutlineLevel() {
        return this.columnOutlineLevel;
    }

    void setColumnOutlineLevel(byte level) {
        this.columnOutlineLevel = level;
    }

    /** Same as getWorkbook (the workbook the cells' styles and fonts belong to). */
    Workbook2 getDocument() {
        return this.getWorkbook();
    }

    /** Same as getColumnStyles (the binary sheet reader's name). */
    SheetColumns getColumns() {
        return this.columnStyles;
    }

    /**
     * Marks the cells of the area firstRow..lastRow, firstCol..lastCol as changed: the sheet keeps
     * one changed flag, so any area marks the sheet.
     */
    void markDirty(int firstRow, int firstCol, int lastRow, int lastCol) {
        if (firstRow <= lastRow && firstCol <= lastCol) {
            this.markDirty();
        }
    }

    /**
     * The dependency tracker of the sheet's formulas (the listener of its array-formula and
     * data-table slots, made on first use): formulas register the areas they read with it.
     */
    ChunkNeighborUpdater getUpdater() {
        Chunk chunk = this.sheet.getData().chunk;
        chunk.ensureListener();
        return chunk.listener;
    }

    /**
     * The style index of the column: its own SheetColumns entry's, or the tail entry's for the
     * columns from the tail on; -1 when the column has no style of its own (the cell writers then
     * use the row's style or the default 15).
     */
    int getColumnStyle(int column) {
        StyleList entry = null;
        int i = this.columnStyles.search(column);
        if (i >= 0) {
            entry = this.columnStyles.getAt(i);
        } else if (this.columnStyles.tail != null && column >= this.columnStyles.tail.getColumn()) {
            entry = this.columnStyles.tail;
        }
        return entry == null ? -1 : entry.getStyleIndex();
    }

    /** The width of the column in pixels (as getColumnWidth; the shape anchors step through columns by it). */
    int getColumnSize(int column) {
        return this.getColumnWidth(column);
    }

    /** The height of the row in pixels (as getRowHeight; the shape anchors step through rows by it). */
    int getRowSize(int row) {
        return this.getRowHeight(row);
    }

    /**
     * The width of the column in pixels: its own width in characters when it has one (its
     * SheetColumns entry, or the tail entry for the columns from the tail on), else the sheet's
     * default column width, converted with the workbook's character width (SizeUtils); 0 for a
     * hidden column.
     */
    int getColumnWidth(int column) {
        StyleList entry = null;
        int i = this.columnStyles.search(column);
        if (i >= 0) {
            entry = this.columnStyles.getAt(i);
        } else if (this.columnStyles.tail != null && column >= this.columnStyles.tail.getColumn()) {
            entry = this.columnStyles.tail;
        }
        if (entry != null && entry.isHidden()) {
            return 0;
        }
        double characters = entry != null && entry.getWidth() > 0 ? entry.getWidth()
                : this.sheet.getColumnDefaults().defaultColumnWidth;
        return SizeUtils.computeSpacing(characters, this.getWorkbook());
    }

    /**
     * The height of the row in pixels at the screen resolution: its own height when its record
     * has one, else the sheet's default row height.
     */
    int getRowHeight(int row) {
        CellRef record = this.rows.getRow(row, false, false, false);
        double points = record != null && record.getDouble() > 0 ? record.getDouble() : this.getDefaultRowHeight();
        return NumberUtil5.scaleToDpi(points, NumberUtil5.getDpi());
    }

    /**
     * The column-style snapshot a bulk pass over the sheet installs while it runs (the column
     * auto-fit, TableTextLayout.layout); null when none is installed.
     */
    StyleLookup sparseRows;

    /** Drops the snapshot installed for a bulk pass (sparseRows). */
    void restoreRows() {
        this.sparseRows = null;
    }
}
