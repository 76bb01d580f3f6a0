package app.layout;

/**
 * The formula of a cell, as a cell value of type 5 holds it: the cell's row and column, the
 * formula's token bytes (offset and length into them), the cached result (type and value, with the
 * type tags of CellValue3), the style index and the formula's id in the sheet's record list and
 * its slot index in the chunk that holds it.
 */
class ArrayValue2 {
    int row;
    int column;
    /** The type tag of the cached result (0 blank, 1 number, 2 boolean, 3 error, 4 text, 6 integer). */
    int type;
    /** The cached result. */
    Object value;
    /** The formula's token bytes. */
    byte[] bytes;
    int offset;
    short length;
    /** The id of the formula in the sheet's record list. */
    int id;
    /** The slot of the formula in the chunk's items. */
    int index;
    int style;
    /** Set when the formula was removed from its sheet while a reference to it was kept. */
    boolean deleted;
    /** Set while the formula is shared with other cells and must be copied before a change. */
    boolean flagged;

    ArrayValue2(int row, int column) {
        this.row = row;
        this.column = column;
    }

    ArrayValue2(int row, int column, byte[] bytes) {
        this(row, column);
        this.bytes = bytes;
        this.length = (short) bytes.length;
    }

    /**
     * Packs a chunk id and an element index into one key: the chunk in the high 32 bits.
     */
    static long getLongValue(int chunk, int index) {
        return ((long) chunk << 32) | (index & 0xFFFFFFFFL);
    }

    /** Packs a sheet index and a cell index into one key (as getLongValue: the sheet in the high 32 bits). */
    static long packKey(int sheet, int index) {
        return getLongValue(sheet, index);
    }

    static int getSheetIndex(long key) {
        return (int) (key >>> 32);
    }

    static int getElementNumber(long key) {
        return (int) key;
    }

    boolean isDeleted() {
        return this.deleted;
    }

    boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Copies the cached result, the style and the flags of other; the formula bytes and the
     * position stay.
     */
    void copyAttributes(ArrayValue2 other) {
        this.type = other.type;
        this.value = other.value;
        this.style = other.style;
        this.deleted = other.deleted;
        this.flagged = other.flagged;
    }

    /**
     * Copies everything of other but the id and the slot index: the result, the style, the flags
     * and the formula bytes (the same array).
     */
    void copyFrom(ArrayValue2 other) {
        this.copyAttributes(other);
        this.row = other.row;
        this.column = other.column;
        this.bytes = other.bytes;
        this.offset = other.offset;
        this.length = other.length;
    }

    /**
     * Rows were inserted (offset greater than 0) or deleted before row index: a formula at or below
     * index moves with them when its column lies in colFrom..colTo (colFrom below 0: any column).
     * The row stops at the last sheet row 1048575.
     */
    void shiftRangeStart(int index, int offset, int colFrom, int colTo) {
        if (index <= this.row && (colFrom < 0 || (colFrom <= this.column && colTo >= this.column))) {
            this.row = Math.min(this.row + offset, 1048575);
        }
    }

    /**
     * Columns were inserted or deleted before column index: a formula at or right of index moves
     * with them when its row lies in rowFrom..rowTo (rowFrom below 0: any row). The column stops at
     * the last sheet column 16383.
     */
    void shiftRangeEnd(int index, int offset, int rowFrom, int rowTo) {
        if (index <= this.column && (rowFrom < 0 || (rowFrom <= this.row && rowTo >= this.row))) {
            this.column = Math.min(this.column + offset, 16383);
        }
    }

    /*
     * Calculation (lay-MR). The state byte: 0 the cached result is stale and the formula is to be
     * calculated, 1 the formula is being calculated (a reference back to it is circular), 2 the
     * cached result is current, 3 marked by a data-table step, whose saved states are put back
     * afterwards. Invalidation sets 0 (ChunkNeighborUpdater spreads it from cells in state 2 to
     * their dependents).
     */
    byte state;

    /** Set for formulas that are calculated on every recalculation (fAlwaysCalc). */
    boolean alwaysCalc;

    byte getState() {
        return this.state;
    }

    void setState(byte state) {
        this.state = state;
    }

    boolean needsRecalc() {
        return this.state == 0;
    }

    boolean isEvaluated() {
        return this.state == 2;
    }

    /**
     * Whether the formula is itself a SUBTOTAL: its last token (the root of the expression in
     * reverse Polish order) is a variable-argument function token (0x22 / 0x42 / 0x62) calling
     * function 344. SUBTOTAL skips such cells so that nested subtotals are not counted twice.
     */
    boolean isMatched() {
        if (this.bytes == null || this.length < 4) {
            return false;
        }
        int last = this.offset + this.length - 4;
        if (last < 0 || last + 3 >= this.bytes.length) {
            return false;
        }
        int ptg = this.bytes[last] & 0xFF;
        if (ptg != 0x22 && ptg != 0x42 && ptg != 0x62) {
            return false;
        }
        int function = ((this.bytes[last + 2] & 0xFF) | ((this.bytes[last + 3] & 0xFF) << 8)) & 0x7FFF;
        return function == 344;
    }

    /** Whether the cached result is an error value (type 3). */
    boolean isError() {
        return this.type == 3;
    }

    boolean isDirty() {
        return this.state == 3;
    }

    /**
     * Whether reading the formula's result in context has to calculate it first: its result is
     * stale and it is not being calculated already.
     */
    boolean needsEval(EvalContext context, int sheetIndex) {
        return this.state == 0;
    }

    /**
     * Whether a read from context has to get a reference placeholder instead of the result: the
     * formula is being calculated, so the read is part of a circular reference.
     */
    boolean isDeferred(EvalContext context, int sheetIndex) {
        return this.state == 1;
    }

    /**
     * The formula as an expression tree, decoded from its tokens in context (flag as
     * FrameAnalyzer.analyzeWithFlag takes it); resolving it in a context gives the result there.
     */
    Operand compute(EvalContext context, boolean flag) {
        return FrameAnalyzer.analyzeWithFlag(context, this.bytes, this.offset, this.length, flag);
    }

    /**
     * Calculates the formula in context and caches the result. A failure leaves the formula stale.
     */
    void evaluate(EvalContext context) {
        this.state = 1;
        try {
            storeResult(context.resolve(compute(context, false)), context);
        } catch (RuntimeException e) {
            this.state = 0;
            throw e;
        }
    }

    /**
     * Caches result as the formula's value with the CellValue3 type tags (0 blank, 1 number,
     * 2 boolean, 3 error code, 4 text) and marks the result current.
     */
    void storeResult(Operand result, EvalContext context) {
        if (result.isNumber()) {
            this.type = 1;
            this.value = ((NumberValue2) result).doubleValue();
        } else if (result.isBoolean()) {
            this.type = 2;
            this.value = ((BooleanValue) result).booleanValue();
        } else if (result.isError()) {
            this.type = 3;
            this.value = ((ErrorValue) result).getCode();
        } else if (result instanceof EmptyValue3 || result.isBlank()) {
            this.type = 0;
            this.value = null;
        } else {
            this.type = 4;
            this.value = result instanceof EmptyValue ? ((EmptyValue) result).getText() : String.valueOf(result.getValue());
        }
        this.state = 2;
    }

    /** The cached result as an operand. */
    Operand toOperand() {
        if (this.type == 4) {
            return new EmptyValue(String.valueOf(this.value));
        }
        return ArgumentHelper.fromTypeCode(this.type, this.value);
    }

    boolean isAlwaysCalc() {
        return this.alwaysCalc;
    }

    void setAlwaysCalc(boolean alwaysCalc) {
        this.alwaysCalc = alwaysCalc;
    }

    /** The length of the formula's tokens; 0 for an empty formula. */
    int getCount() {
        return this.length;
    }

    /** Whether the formula's cell lies in range. */
    boolean matches(CellRange range, boolean whole) {
        return range.contains(this.row, this.column);
    }

    /*
     * The kind of formula: a plain cell formula is none of these; array formulas (tile), shared
     * formulas (linked), data tables (table) and formulas kept only during a calculation
     * (transient) are subclasses that say so.
     */

    boolean isTile() {
        return false;
    }

    boolean isLinked() {
        return false;
    }

    boolean isTable() {
        return false;
    }

    boolean isTransient() {
        return false;
    }

    /** An array or shared formula: a formula over a range of cells (a ConnectionInfo). */
    boolean isConnection() {
        return isTile() || isLinked();
    }

    /** Whether the formula has no tokens, so a rewrite of the tokens (a moved or renamed reference) has nothing to do. */
    boolean isClean() {
        return this.bytes == null || this.length == 0;
    }

    /** Whether the formula is placed over a range of its own (an array or shared formula's first cell). */
    boolean isPlaced() {
        return this.isConnection();
    }

    /** Set while the calculation marks the formula (the formulas of a circular chain, stack top down). */
    private boolean marked;

    boolean isMarked() {
        return this.marked;
    }

    void setMark(boolean marked) {
        this.marked = marked;
    }

    /**
     * The cells from startRow, startCol to endRow, endCol changed: a formula standing in that area
     * is marked stale (state 0), to be calculated again.
     */
    void notifyBounds(int startRow, int startCol, int endRow, int endCol) {
        if (this.row >= startRow && this.row <= endRow && this.column >= startCol && this.column <= endCol) {
            this.state = 0;
        }
    }

    /**
     * The area from startRow, startCol to endRow, endCol was rebuilt (its cells moved or replaced):
     * a formula standing in it is marked stale like {@link #notifyBounds}.
     */
    void shiftBounds(int startRow, int startCol, int endRow, int endCol) {
        notifyBounds(startRow, startCol, endRow, endCol);
    }

    /** Whether the formula stops the marking of a chain; a plain formula does not (data tables can). */
    boolean isLocked() {
        return false;
    }

    /**
     * The formula at row, column of sheet (the first cell of the block a part of an array or
     * shared formula points at); this formula when that cell holds none.
     */
    ArrayValue2 relocate(Sheet sheet, int row, int column) {
        Cell cell = sheet.getCells().getCell(row, column);
        ArrayValue2 formula = cell == null ? null : cell.getArray();
        return formula == null ? this : formula;
    }

    /**
     * The formula the cell at row, column of cells holds (where a shared or array formula's cell
     * points with its single reference token), as a ResolvedValue; an invalid one when that cell
     * holds no formula.
     */
    ResolvedValue resolve(CellFactory cells, int row, int column) {
        Cell cell = cells == null ? null : cells.getCell(row, column);
        ArrayValue2 formula = cell == null ? null : cell.getArray();
        return new ResolvedValue(row, column, formula);
    }
}
