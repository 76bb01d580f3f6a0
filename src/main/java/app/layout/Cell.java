package app.layout;

/**
 * One cell of a row: the row (CellRef) and the position of the cell's entry in the row's reader.
 * The value is read from the row when the cell is made (the row caches hand out and refresh these
 * objects) and written back to the row by the setters, which also drop the sheet's calculated
 * results and mark the grid dirty, as the row's own setters do.
 */
class Cell {
    /** The row the cell belongs to. */
    CellRef row;
    /** The cells of the sheet the row belongs to. */
    CellFactory grid;
    /** The position of the cell's entry in the row's reader. */
    int index;
    /** The cell's value as last read from or written to the row. */
    CellValue3 value;

    Cell(CellRef row, int index) {
        this.row = row;
        this.grid = row.book;
        this.index = index;
        this.value = row.reader.cellAt(index, new CellValue3(), 7);
    }

    /**
     * A cell over a value the caller already holds (a cursor's current value or a value being
     * written), not read from the row; writable tells whether the cell may be written back
     * (a cursor over a read-only page makes it false).
     */
    Cell(CellRef row, int index, CellValue3 value, boolean writable) {
        this.row = row;
        this.grid = row.book;
        this.index = index;
        this.value = value;
        this.writable = writable;
    }

    /** Whether the cell may be written back to its row (false for a cell of a read-only view). */
    private boolean writable = true;

    /**
     * Packs a sheet index, a row and a column into one key: the sheet in the top 16 bits, the row
     * in the next 32 and the column in the low 16.
     */
    static long toKey(int sheet, int row, int column) {
        return ((long) (sheet & 0xFFFF) << 48) | ((long) row & 0xFFFFFFFFL) << 16 | (column & 0xFFFF);
    }

    static int getSheetIndex(long key) {
        return (int) (key >>> 48);
    }

    static int getRow(long key) {
        return (int) (key >>> 16);
    }

    static int getColumn(long key) {
        return (int) (key & 0xFFFF);
    }

    /**
     * The style index of a value in a row whose own style index is rowStyle: the value's style
     * when it was read with one, else the row's (-1 when neither is set; the caller then uses the
     * default format).
     */
    static int getStyleIndex(CellFactory grid, int rowStyle, CellValue3 value) {
        if (value != null && value.styleIndex >= 0) {
            return value.styleIndex;
        }
        return rowStyle;
    }

    /**
     * The style index of an empty cell at column in a row whose own style index is rowStyle: the
     * row's (-1 when it has none).
     */
    static int getTypeStyleIndex(CellFactory grid, int rowStyle, int column) {
        return rowStyle;
    }

    /**
     * The style index of the entry at position pos of a row: its own style, else the row's when
     * the row has one, else the default cell format (15).
     */
    static int styleIndexOf(CellFactory grid, ChunkReader reader, int pos) {
        int style = reader.getCellStyle(pos);
        if (style >= 0) {
            return style;
        }
        return CellRef.hasIndex(reader) ? reader.getStyleIndex() : 15;
    }

    /** The position of the entry, the key the row caches look the cell up by. */
    int getKey() {
        return this.index;
    }

    int getColumn() {
        return this.row.reader.getColumn(this.index);
    }

    /** The index of the row the cell is in. */
    int getRow() {
        return this.row.reader.getIndex();
    }

    /** The cell's threaded comments: a view of its sheet's threaded-comment list (ThreadedCommentsReader adds to it). */
    ThreadedCommentList getComments() {
        return new ThreadedCommentList(this.getSheet(), this.getRow(), this.getColumn());
    }

    /**
     * The value type as the writers and exporters see it: 0 boolean, 2 error, 3 empty, 4 number, 5
     * text, 6 other. A cell of an array formula answers with the type of its element.
     */
    int getType() {
        return this.value.typeCode();
    }

    /** The formula of the cell (a value of type 5), or null when the cell holds no formula. */
    ArrayValue2 getArray() {
        return this.value.type == 5 ? (ArrayValue2) this.value.value : null;
    }

    boolean isEmpty() {
        return this.value.isBlank();
    }

    /** The sheet the cell is on. */
    /**
     * The hyperlink whose cell range holds this cell (the latest one added when several do); null
     * when the cell has none.
     */
    Hyperlink2 getHyperlink() {
        SheetList links = this.getSheet().getHyperlinks();
        int row = this.getRow();
        int column = this.getColumn();
        for (int i = links.getCount() - 1; i >= 0; i--) {
            Hyperlink2 link = links.get(i);
            if (link.cellRef != null && link.cellRef.contains(row, column)) {
                return link;
            }
        }
        return null;
    }

    Sheet getSheet() {
        return this.row.getSheet();
    }

    /** Whether the cell holds a formula (its value is the formula's record). */
    boolean isFormula() {
        return this.value.type == 5;
    }

    /**
     * The number of a number cell (or of a formula with a number result); 0 for any other
     * value.
     */
    double getDoubleValue() {
        return this.value.toDouble();
    }

    /** The number of the cell as an int (its fraction dropped); 0 for a value that is no number. */
    int getIntValue() {
        return (int) this.value.toDouble();
    }

    /** Whether the cell is hidden: its row is hidden (a zero-height row record) or its column is (0 wide). */
    boolean isHidden() {
        return this.row.isMarked() || this.grid.getColumnWidth(this.getColumn()) == 0;
    }

    /**
     * The text the cell shows: its value formatted with its style's number format (as format
     * does); the mode is not consulted yet (0 = as displayed).
     */
    String getDisplayString(int mode) {
        return format(this.getValue(), null, this.getStyle(), this.grid, false);
    }

    /** Whether the cell holds part of an array formula (the formula is an array formula's tile). */
    boolean isArrayFormula() {
        ArrayValue2 formula = this.getArray();
        return formula != null && formula.isTile();
    }

    /**
     * The text of the cell: the string of a text cell, the error name of an error cell ("#N/A"),
     * the empty string for an empty cell and the number or boolean as text otherwise.
     */
    String getText() {
        CellValue3 v = this.value;
        int type = v.type;
        Object data = v.value;
        if (type == 5) {
            ArrayValue2 element = (ArrayValue2) data;
            type = element.type;
            data = element.value;
        }
        switch (type) {
            case 0:
                return "";
            case 3:
                return CellValue3.errorText(data);
            case 4:
                return data instanceof FormulaToken2 ? ((FormulaToken2) data).name : (String) data;
            default:
                return String.valueOf(data);
        }
    }

    /**
     * The value object of the cell: null when empty, the string of a text cell, the error name of
     * an error cell, otherwise the stored number or boolean.
     */
    Object getValue() {
        switch (this.value.type) {
            case 0:
                return null;
            case 3:
            case 4:
                return this.getText();
            case 5:
                return ((ArrayValue2) this.value.value).value;
            default:
                return this.value.value;
        }
    }

    /** The boolean of a boolean cell (or of a formula with a boolean result). */
    boolean getBoolean() {
        Object data = this.value.type == 5 ? ((ArrayValue2) this.value.value).value : this.value.value;
        return AngleMath.toBoolean(data);
    }

    /** The error of an error cell (or of a formula with an error result); null otherwise. */
    ErrorValue getError() {
        int type = this.value.type;
        Object data = this.value.value;
        if (type == 5) {
            ArrayValue2 formula = (ArrayValue2) data;
            type = formula.type;
            data = formula.value;
        }
        return type == 3 ? ErrorValue.fromCode((Byte) data) : null;
    }

    /**
     * Stores value (null, a string, a number, a boolean or a date) into the cell and writes it to
     * the row. Strings naming an error become error values.
     */
    void setValue(Object value) {
        this.value.setObject(value, false);
        this.store();
    }

    /**
     * Stores a value of the given type code (the CellValue3 types: 0 empty, 1 number, 2 boolean,
     * 3 error, 4 text ...) into the cell and writes it to the row; exact keeps the value as given.
     */
    void setValue(int valueType, Object data, boolean exact) {
        this.value.setValue(valueType, data, exact);
        this.store();
    }

    void setText(String text) {
        this.setValue(text);
    }

    /** The style index of the cell's entry in the sheet's style pool. */
    int getStyleIndex() {
        return this.row.reader.getCellStyle(this.index);
    }

    /** Whether the cell has a style index of its own (not -1: a cell without one takes the row or column style). */
    boolean hasFormat() {
        return this.getStyleIndex() >= 0;
    }

    void setStyleIndex(int styleIndex) {
        this.row.reader.setEntryStyle(this.index, styleIndex);
        this.grid.markDirty();
    }

    /**
     * A copy of the cell's style; the default style of the pool when the cell's index is outside
     * the pool.
     */
    CellStyle2 getStyle() {
        Sheet sheet = this.row.getSheet();
        CellStyle2 style = new CellStyle2(sheet.workbook);
        int styleIndex = this.getStyleIndex();
        if (styleIndex >= 0 && styleIndex < sheet.workbook.getStyles().getCount()) {
            style.load(sheet.workbook, styleIndex);
            return style;
        }
        style.copyFrom(sheet.workbook.getDefaultStyle());
        return style;
    }

    /** Adds style to the sheet's style pool and points the cell at it. */
    void setStyle(CellStyle2 style) {
        this.setStyleIndex(this.row.getSheet().workbook.addStyle(style));
    }

    /** Gives the cell its style with the indent level set to indent (the pool's styles stay as they are). */
    void setIndentLevel(int indent) {
        CellStyle2 style = this.getStyle();
        style.setIndent(indent);
        this.setStyle(style);
    }

    /**
     * Lays the properties set on extra over the cell's style (each one extra has set overrides
     * the cell's) and points the cell at the result; the styles in the pool stay as they are.
     */
    void addStyle(CellStyle2 extra) {
        CellStyle2 merged = this.getStyle();
        StyleMerger.applyStyle(merged, extra);
        this.setStyle(merged);
    }

    private void store() {
        if (!this.writable) {
            return;
        }
        this.row.getSheet().getData().clearCache();
        this.row.reader.putCell(this.index, this.value);
        this.grid.markDirty();
    }

    /** The key of the cell at row and column of a sheet-less position (sheet index 0; see toKey). */
    static long key(int row, int column) {
        return toKey(0, row, column);
    }

    /**
     * Whether a stored entry matches the criterion: the entry's value (a formula's cached result)
     * with its value type (0 empty, 4 text, ...) as MatchContext.matchesValue reads them. The row's
     * status the entry was read under does not change its value.
     */
    static boolean matches(CellValue3 value, int rowStatus, MatchContext key) {
        int type = value.type;
        Object data = value.value;
        if (type == 5) {
            ArrayValue2 formula = (ArrayValue2) data;
            type = formula.type;
            data = formula.value;
        }
        return key.matchesValue(type, data);
    }

    /**
     * The stored value type of the cell, of a formula its cached result's: 0 empty, 3 error, 4
     * text, ...
     */
    int getValueType() {
        return this.isFormula() ? ((ArrayValue2) this.value.value).type : this.value.type;
    }

    /**
     * Calculates the cell's formula (nothing for another cell) in a frame of its own on the cell's
     * sheet, positioned on the cell, and caches the result in the formula (getCalculatedValue).
     */
    void calculate(CalcOptions options) {
        if (!this.isFormula()) {
            return;
        }
        EvalContext frame = new EvalContext(this.getSheet(), 3, (options == null ? new CalcOptions() : options).toFlags());
        frame.cell = this;
        frame.row = this.getRow();
        frame.column = this.getColumn();
        ((ArrayValue2) this.value.value).evaluate(frame);
    }

    /**
     * Brings a formula cell's cached result up to date before its value is read: a formula whose
     * result is stale (ArrayValue2.needsRecalc) is calculated again; any other cell is left as it is.
     */
    /**
     * Whether the cell holds rich text: a string (type 4) whose token carries formatting runs (a
     * TextPiece with run data).
     */
    boolean isRichText() {
        return this.value.type == 4 && this.value.value instanceof TextPiece
                && ((TextPiece) this.value.value).hasData();
    }

    /**
     * The text runs of a rich-text cell in order (TextRun2: text and font), split where the runs
     * change font; text before the first run keeps the cell style's font. Empty for other cells.
     */
    java.util.ArrayList getRuns() {
        if (!this.isRichText()) {
            return new java.util.ArrayList();
        }
        CellStyle2 style = this.getStyle();
        return TextRun2.splitRuns((TextPiece) this.value.value, style == null ? null : style.getTextRun(),
                this.getSheet().getWorkbook().getContext());
    }

    void ensureValue() {
        if (this.isFormula() && ((ArrayValue2) this.value.value).needsRecalc()) {
            this.calculate(null);
        }
    }

    /** The cached result of a formula (null until it is calculated); the value of any other cell. */
    Object getCalculatedValue() {
        return this.isFormula() ? ((ArrayValue2) this.value.value).value : this.value.value;
    }

    /**
     * How many results MODE.MULT gives in this cell's formula: the number of cells of the array
     * formula the cell holds (each takes one mode), 1 for a formula of its own.
     */
    int getModeOption() {
        ArrayValue2 formula = this.getArray();
        if (formula instanceof ConnectionInfo && ((ConnectionInfo) formula).getRange() != null) {
            return (int) Math.max(1, Math.min(Integer.MAX_VALUE, ((ConnectionInfo) formula).getRange().cellCount()));
        }
        return 1;
    }

    /** Writes the cell's value back into its row (after a change made through the cell). */
    void update() {
        this.store();
    }

    /**
     * The text value shows in a cell of style: formatted with the style's number format -- its
     * own code, else the code of its format index in the workbook's palette, else General -- as
     * DisplayFormatter does for the pivot labels; "" for null. The display settings fc and the
     * last flag are not consulted yet (the palette's format knows the locale).
     */
    static String format(Object value, FormatContext2 fc, CellStyle2 style, CellFactory cells, boolean flag) {
        if (value == null) {
            return "";
        }
        PaletteSource palette = cells.getWorkbook().getContext().getSettings().getPalette();
        String pattern = style == null ? null : style.getNumberFormat();
        if ((pattern == null || pattern.isEmpty()) && style != null && style.getNumberFormatIndex() != 0) {
            pattern = palette.lookup(style.getNumberFormatIndex());
        }
        return DisplayFormatter.formatWithPattern(palette, value, pattern);
    }
}
