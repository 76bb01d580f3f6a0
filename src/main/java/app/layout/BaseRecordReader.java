package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base of the binary sheet readers (BiffRecordReader for BIFF8, SheetRecordReader for the
 * binary workbook's sheet parts): what to read (the load filters), the row the reader is in and
 * the cell it is on (cursor), and the sink that stores the cells it reads into the sheet's cell
 * store, with the shared, array and table formulas that later formula cells refer to by their
 * anchor cell.
 *
 * A reader sets the row (currentRow, then beginRecord), names the column of each cell (isKnown),
 * and hands the cell's style, value type (the CellValue3 types: 0 empty, 1 number, 2 boolean, 3
 * error, 4 text, 5 formula) and value to addValue; formula cells go to addRecord, or to
 * tryAddDerived when they only point at a shared formula. Cells that have to wait for a later
 * record are queued (queueCell) and stored when the block of rows ends (finishBlock).
 */
abstract class BaseRecordReader {

    /** The cell the reader is on, and the last value it stored there. */
    static final class Cursor {
        /** The column of the cell; -1 before the first cell of a row. */
        int column = -1;
        /** The style index the cell was given. */
        int style;
        /** The value type of the cell (a formula cell: 5). */
        int valueType;
        /** The value type of the cell's value (for a formula cell, of its cached result). */
        int type;
        /** The value of the cell (for a formula cell, the formula or its cached result). */
        Object value;

        void reset() {
            this.column = -1;
            this.style = 0;
            this.valueType = 0;
            this.type = 0;
            this.value = null;
        }
    }

    /** The row limit of a load: rows from maxRows on are left out. */
    static final class RowLimit {
        private final int maxRows;

        RowLimit(int maxRows) {
            this.maxRows = maxRows;
        }

        /** Whether the cells of row are read. */
        boolean accepts(int row) {
            return row >= 0 && row < this.maxRows;
        }
    }

    /** The workbook of the sheet being read. */
    final Workbook2 book;

    /** The load options of the workbook package (row limit, filter); null for none. */
    final RecordSource options;

    /** The cell store of the sheet being read; set when the reader starts on a sheet. */
    CellFactory cells;

    /* What the reader stores: all on unless a load says otherwise. */
    boolean readStrings = true;
    boolean readNumbers = true;
    boolean readBooleans = true;
    boolean readErrors = true;
    boolean readBlanks = true;
    boolean readFormulas = true;
    /** Whether row records (height, format, outline) are read. */
    boolean readRowInfo = true;

    /** Whether the load reads only some rows (a row limit): rowFilter says which. */
    final boolean limited;

    final RowLimit rowFilter;

    /** Set while the reader passes over a row whose cells are left out. */
    boolean skipping;

    /** Set when only the sheet's settings are read, no cells. */
    boolean metadataOnly;

    /** The row whose cells are being read; null before the first row. */
    RecordState currentRow;

    final Cursor cursor = new Cursor();

    /** Cells waiting for the records that complete them, by the key of their anchor cell. */
    final HashMap dirty = new HashMap();

    /** The shared, array and table formulas read so far, by the key of their anchor cell. */
    private final HashMap anchors = new HashMap();

    /** Cells queued until the block of rows ends. */
    private final ArrayList queue = new ArrayList();

    BaseRecordReader(Workbook2 book, RecordSource options) {
        this.book = book;
        this.options = options;
        int maxRows = options == null ? Integer.MAX_VALUE : options.getLimits().getMaxRows();
        this.limited = maxRows < Integer.MAX_VALUE;
        this.rowFilter = new RowLimit(maxRows);
    }

    /** A reader that stores into cells from the start (the BIFF8 reader reads one sheet's store). */
    BaseRecordReader(Workbook2 book, CellFactory cells) {
        this(book, (RecordSource) null);
        this.cells = cells;
    }

    /** The key a shared, array or table formula is kept under: that of its anchor cell. */
    protected abstract Object hashKey(ArrayValue2 anchor);

    /** The key of the anchor cell a formula that only points at a shared formula refers to (its formula bytes). */
    protected abstract Object decodeValue(byte[] formula);

    /** Writes the header of a record the reader builds (the pointer to an anchor and the data length). */
    protected abstract void writeRecordHeader(byte[] record, int lead, int byteLength);

    /**
     * Puts the reader on column of the current row. False when the cell is left out: a column
     * outside the sheet (0 to 16383).
     */
    boolean isKnown(int column) {
        this.cursor.column = column;
        return column >= 0 && column <= 16383;
    }

    /** Starts the cells of currentRow: the row is added to the sheet when it has none yet, with its record. */
    void beginRecord() {
        this.cursor.column = -1;
        if (this.metadataOnly || this.currentRow == null || this.cells == null) {
            return;
        }
        IndexSet index = this.cells.getIndexSet();
        if (index == null) {
            return;
        }
        int position = index.find(this.currentRow.index);
        if (position < 0) {
            index.insertEntry(-position - 1, this.currentRow, 0);
        }
    }

    /**
     * Stores a cell at the cursor's column of the current row: its style index (a negative one
     * keeps the cell's style), value type and value. Nothing is stored while the row is skipped
     * or only settings are read; the cursor keeps the value either way.
     */
    void addValue(int style, int type, Object value) {
        this.cursor.style = style;
        this.cursor.type = type;
        this.cursor.valueType = type;
        this.cursor.value = value;
        if (this.skipping || this.metadataOnly || this.currentRow == null || this.cells == null || this.cursor.column < 0) {
            return;
        }
        this.store(this.currentRow.index, this.cursor.column, style, type, value);
    }

    /** Stores a text cell. */
    void addString(int style, String text) {
        this.addValue(style, 4, text);
    }

    /**
     * Stores a rich-text cell: the text with its font runs (a TextPiece, or a BinaryRecord with
     * phonetic runs too); the cell's text is the token's name.
     */
    void addRichText(int style, FormulaToken2 text) {
        this.addValue(style, 4, text);
    }

    /** Stores a text cell whose text is the workbook's shared string stringIndex. */
    void addRecordBytes(int style, int stringIndex) {
        String text = this.book == null ? null : this.book.getContext().getStringTable().getSst().getString(stringIndex);
        this.addValue(style, 4, text == null ? "" : text);
    }

    /** Stores a formula cell; the formula (with its cached result) is the cell's value. */
    void addRecord(int style, ArrayValue2 formula) {
        this.addValue(style, 5, formula);
    }

    /**
     * Stores a formula cell that only points at a shared formula, when that formula has been read
     * (its anchor is known); false, storing nothing, when it has not.
     */
    boolean tryAddDerived(int style, ArrayValue2 formula) {
        if (formula.bytes == null || !this.anchors.containsKey(this.decodeValue(formula.bytes))) {
            return false;
        }
        this.addRecord(style, formula);
        return true;
    }

    /** Keeps a shared, array or table formula under the key of its anchor cell, for the cells that point at it. */
    void addTable(ConnectionInfo formula) {
        this.anchors.put(this.hashKey(formula), formula);
    }

    /** The shared, array or table formula kept under key; null when none was read. */
    ConnectionInfo findTable(Object key) {
        return (ConnectionInfo) this.anchors.get(key);
    }

    /** Queues a cell to be stored when the block of rows ends. */
    void queueCell(Object cell) {
        if (cell != null) {
            this.queue.add(cell);
        }
    }

    /** The record a limited load keeps for a cell it may leave out later: the record itself. */
    Object wrapRecord(Object record) {
        return record;
    }

    /**
     * Stores the queued formula cells (at their own row and column, as formula cells) and empties
     * the queue; other queued records stay for their owner.
     */
    void flushPending() {
        for (int i = 0; i < this.queue.size(); i++) {
            Object cell = this.queue.get(i);
            if (cell instanceof ArrayValue2) {
                ArrayValue2 formula = (ArrayValue2) cell;
                if (!this.metadataOnly && this.cells != null) {
                    this.store(formula.row, formula.column, -1, 5, formula);
                }
                this.queue.remove(i--);
            }
        }
    }

    /** Ends a block of rows: the queued cells are stored. */
    void finishBlock() {
        this.flushPending();
    }

    /** Ends the sheet: the queued cells are stored and the formulas kept for this sheet are dropped. */
    void finishSheet() {
        this.flushPending();
        this.queue.clear();
        this.anchors.clear();
        this.dirty.clear();
    }

    /**
     * Registers a range formula whose cells' values follow in the cell records after it (a data
     * table): SheetRecordReader.addValueMatch matches the values against it until its last cell.
     */
    void addPending(ConnectionInfo range) {
        range.setPending(true);
        this.dirty.put(this.hashKey(range), range);
    }

    /**
     * Stores the value of a cell inside the range of the pending range formula range: the cell
     * becomes a formula cell of its own (a copy of range's formula) whose cached result is the
     * value. Once the range's last cell is reached the formula is no longer pending.
     */
    void applyPending(ConnectionInfo range, int style, int type, Object value) {
        int column = this.cursor.column;
        if (this.currentRow != null) {
            CellRange bounds = range.getRange();
            if (bounds != null && bounds.lastRow == this.currentRow.index && bounds.lastColumn == column) {
                range.setPending(false);
                this.dirty.remove(this.hashKey(range));
            }
        }
        ArrayValue2 formula = new ArrayValue2(0, 0);
        formula.copyFrom(range);
        formula.row = this.currentRow == null ? range.row : this.currentRow.index;
        formula.column = column;
        formula.type = type;
        formula.value = value;
        this.cursor.style = style;
        this.cursor.type = type;
        this.cursor.valueType = 5;
        this.cursor.value = formula;
        if (this.skipping || this.metadataOnly || this.currentRow == null || this.cells == null || column < 0) {
            return;
        }
        this.store(this.currentRow.index, column, style, 5, formula);
    }

    /**
     * Applies the load's data mask (WorkbookReader.features) before the cells of a sheet are read
     * into cells: bits 0 to 5 choose the kinds read -- 0x1 texts, 0x2 numbers, 0x4 booleans, 0x8
     * errors, 0x10 blanks, 0x20 row records --, 0x4000000 the formulas. The default mask
     * 0x400003F reads everything.
     */
    void applyDefaults(CellFactory cells, int features) {
        this.readStrings = (features & 0x1) != 0;
        this.readNumbers = (features & 0x2) != 0;
        this.readBooleans = (features & 0x4) != 0;
        this.readErrors = (features & 0x8) != 0;
        this.readBlanks = (features & 0x10) != 0;
        this.readRowInfo = (features & 0x20) != 0;
        this.readFormulas = (features & 0x4000000) != 0;
    }

    /**
     * Whether the cells of sheet are read in a limited load: when the load names no sheet (its
     * filter is not a sheet or a sheet name) every sheet is, otherwise the one it names.
     */
    boolean isRecordGroup(Sheet sheet) {
        Object filter = this.options == null ? null : this.options.getFilter();
        if (filter instanceof Sheet) {
            return filter == sheet;
        }
        if (filter instanceof String) {
            return sheet != null && ((String) filter).equalsIgnoreCase(sheet.getName());
        }
        return true;
    }

    private void store(int row, int column, int style, int type, Object value) {
        if (this.cells.getIndexSet() == null) {
            return;
        }
        Cell cell = this.cells.getCell(row, column, false);
        if (cell == null) {
            return;
        }
        // The readers hand over stored values (the CellValue3 type tags: 0 blank, 1 number, 2
        // boolean, 3 error, 4 text, 5 formula, 6 RK integer), not Cell.setValue's input type codes.
        if (type == 5 && value instanceof ArrayValue2) {
            // A formula cell's entry points at the formula's slot in the sheet's formula chunk.
            ArrayValue2 formula = (ArrayValue2) value;
            Chunk chunk = this.cells.getSheet().getData().chunk;
            if (formula.index < 0 || formula.index >= chunk.upperBound || chunk.items[formula.index] != formula) {
                chunk.add(formula);
            }
        }
        cell.value.type = type;
        cell.value.value = value;
        if (style >= 0) {
            cell.value.styleIndex = style;
        }
        cell.row.reader.putCell(cell.index, cell.value);
        this.cells.markDirty();
        if (style >= 0) {
            cell.setStyleIndex(style);
        }
    }
}
