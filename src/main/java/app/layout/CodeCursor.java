package app.layout;

import app.text.codec.ByteEncoder;

/**
 * A cursor over the tokens of a parsed formula (the ptg stream of the binary formats). load sets
 * the bytes and the run from a start position up to a limit; run walks that run token by token,
 * calling the listener's callback for each token (FormulaVisitor) until one returns true or the
 * limit is reached. The cursor is itself a visitor whose callbacks consume their token, so a
 * listener that does not read a token itself hands it to its target (ForwardingListener).
 * <p>
 * The two subclasses differ in the size of a row: ByteDecoder reads the 16-bit rows and 8-bit
 * columns of the older format, StreamDecoder the 32-bit rows and 14-bit columns of the newer one.
 * In both a reference is the row followed by a 16-bit column whose bit 0x8000 marks a relative
 * row and 0x4000 a relative column; an area is first row, last row, first column, last column.
 */
abstract class CodeCursor implements FormulaVisitor {

    private static final int ROW_RELATIVE = 0x8000;
    private static final int COLUMN_RELATIVE = 0x4000;
    private static final int COLUMN_MASK = 0x3FFF;

    protected byte[] bytes;
    /** The position of the next byte to read. */
    protected int position;
    /** The walk ends here. */
    protected int limit;
    /** Start of the token the walk is visiting. */
    protected int offset;
    /** 1: applyAt/applyAfter move a single cell; 3: they move an area. */
    private int mode = 1;
    /**
     * The next byte of the extra data (array constants, memory-area rectangles) kept after the
     * tokens: right after them in the older format, after a 4-byte size in the newer one.
     */
    protected int extra;

    /** Bytes of a row: 2 or 4. */
    abstract int getRowSize();

    /** The largest row. */
    abstract int getMaxRow();

    /** The largest column. */
    abstract int getMaxColumn();

    /** Whether the tokens are in the older format (16-bit rows). */
    abstract boolean isResolved();

    /** Bytes of the body of a string token (length, flags, characters) starting at pos. */
    abstract int stringBodySize(int pos);

    /** The text of the string token body starting at pos. */
    abstract String stringAt(int pos);

    /** Bytes of an array token. */
    abstract int arrayTokenSize();

    /** Bytes between the tokens and their extra data. */
    abstract int extraHeaderSize();

    /** Bytes of the extra data of a memory-area token (its rectangles) starting at pos. */
    abstract int memExtraSize(int pos);

    /**
     * Reads the size of the array constant whose extra data comes next: rows in the high and
     * columns in the low 32 bits.
     */
    abstract long readArraySize();

    /** Reads the next value of the array constant from the extra data. */
    abstract Operand readArrayValue();

    /** Steps over the array token at the position (its values are read with readArrayValue). */
    void readArrayHeader() {
        this.position += this.arrayTokenSize();
    }

    /** Bytes of the body of a cell reference (row and column). */
    int getRefSize() {
        return this.getRowSize() + 2;
    }

    /** Bytes of the body of an area (two rows and two columns). */
    int getAreaSize() {
        return 2 * this.getRowSize() + 4;
    }

    /** Walks bytes from start; a negative length walks to the end of the array. */
    void load(byte[] bytes, int start, int length) {
        this.bytes = bytes;
        this.position = start;
        this.offset = start;
        this.limit = length < 0 ? bytes.length : start + length;
        this.extra = this.limit + this.extraHeaderSize();
    }

    byte[] getBytes() {
        return this.bytes;
    }

    int getPosition() {
        return this.position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /** Start of the token being visited. */
    int getOffset() {
        return this.offset;
    }

    int getLimit() {
        return this.limit;
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    boolean hasRemaining() {
        return this.position < this.limit;
    }

    void skip(int count) {
        this.position += count;
    }

    /** Operand class of the token being visited: 0x20 reference, 0x40 value, 0x60 array. */
    int getOperandClass() {
        return this.bytes[this.offset] & 0x60;
    }

    /**
     * Visits the tokens from the position up to the limit. Returns true when a callback ended the
     * walk early (the position then stays on that token), false when the limit was reached.
     */
    boolean run(FormulaVisitor listener) {
        while (this.position < this.limit) {
            if (this.dispatch(listener)) {
                return true;
            }
        }
        return false;
    }

    /** Consumes the token at the position with this cursor's own callback. */
    boolean forwardToken() {
        return this.dispatch(this);
    }

    /** Calls the callback of the token at the position. */
    private boolean dispatch(FormulaVisitor v) {
        this.offset = this.position;
        int id = this.bytes[this.position] & 0xFF;
        if (id >= 0x20) {
            // the operand classes 0x20, 0x40 and 0x60 share one kind
            id = (id & 0x1F) | 0x20;
        }
        switch (id) {
            case 0x01: return v.visitExp();
            case 0x02: return v.visitTable();
            case 0x03: return v.visitAdd();
            case 0x04: return v.visitSubtract();
            case 0x05: return v.visitMultiply();
            case 0x06: return v.visitDivide();
            case 0x07: return v.visitPower();
            case 0x08: return v.visitConcat();
            case 0x09: return v.visitLess();
            case 0x0A: return v.visitLessEqual();
            case 0x0B: return v.visitEqual();
            case 0x0C: return v.visitGreaterEqual();
            case 0x0D: return v.visitGreater();
            case 0x0E: return v.visitNotEqual();
            case 0x0F: return v.visitIntersection();
            case 0x10: return v.visitUnion();
            case 0x11: return v.visitRange();
            case 0x12: return v.visitUnaryPlus();
            case 0x13: return v.visitUnaryMinus();
            case 0x14: return v.visitPercent();
            case 0x15: return v.visitParen();
            case 0x16: return v.visitMissingArg();
            case 0x17: return v.visitString();
            case 0x18: return v.visitExtended();
            case 0x19: return v.visitAttribute();
            case 0x1C: return v.visitError();
            case 0x1D: return v.visitBool();
            case 0x1E: return v.visitInt();
            case 0x1F: return v.visitNumber();
            case 0x20: return v.visitArray();
            case 0x21: return v.visitFunction();
            case 0x22: return v.visitFunctionVar();
            case 0x23: return v.visitName();
            case 0x24: return v.visitRef();
            case 0x25: return v.visitArea();
            case 0x26: return v.visitMemArea();
            case 0x27: return v.visitMemError();
            case 0x28: return v.visitMemNoMem();
            case 0x29: return v.visitMemFunc();
            case 0x2A: return v.visitRefError();
            case 0x2B: return v.visitAreaError();
            case 0x2C: return v.visitRefN();
            case 0x2D: return v.visitAreaN();
            case 0x2E: return v.visitMemAreaN();
            case 0x2F: return v.visitMemNoMemN();
            case 0x39: return v.visitNameX();
            case 0x3A: return v.visitRef3d();
            case 0x3B: return v.visitArea3d();
            case 0x3C: return v.visitRefError3d();
            case 0x3D: return v.visitAreaError3d();
            default: return v.visitUnknown();
        }
    }

    // ---- the cursor's own callbacks: each consumes its token ----

    @Override
    public boolean visitExp() {
        this.position += 1 + this.getRefSize();
        return true;
    }

    @Override
    public boolean visitTable() {
        this.position += 1 + this.getRefSize();
        return true;
    }

    private boolean operator() {
        this.position++;
        return false;
    }

    @Override
    public boolean visitAdd() {
        return this.operator();
    }

    @Override
    public boolean visitSubtract() {
        return this.operator();
    }

    @Override
    public boolean visitMultiply() {
        return this.operator();
    }

    @Override
    public boolean visitDivide() {
        return this.operator();
    }

    @Override
    public boolean visitPower() {
        return this.operator();
    }

    @Override
    public boolean visitConcat() {
        return this.operator();
    }

    @Override
    public boolean visitLess() {
        return this.operator();
    }

    @Override
    public boolean visitLessEqual() {
        return this.operator();
    }

    @Override
    public boolean visitEqual() {
        return this.operator();
    }

    @Override
    public boolean visitGreaterEqual() {
        return this.operator();
    }

    @Override
    public boolean visitGreater() {
        return this.operator();
    }

    @Override
    public boolean visitNotEqual() {
        return this.operator();
    }

    @Override
    public boolean visitIntersection() {
        return this.operator();
    }

    @Override
    public boolean visitUnion() {
        return this.operator();
    }

    @Override
    public boolean visitRange() {
        return this.operator();
    }

    @Override
    public boolean visitUnaryPlus() {
        return this.operator();
    }

    @Override
    public boolean visitUnaryMinus() {
        return this.operator();
    }

    @Override
    public boolean visitPercent() {
        return this.operator();
    }

    @Override
    public boolean visitParen() {
        return this.operator();
    }

    @Override
    public boolean visitMissingArg() {
        return this.operator();
    }

    @Override
    public boolean visitString() {
        this.position += 1 + this.stringBodySize(this.position + 1);
        return false;
    }

    /** The extended tokens: a list reference (0x19) takes 14 bytes, the others 6. */
    @Override
    public boolean visitExtended() {
        this.position += (this.bytes[this.position + 1] & 0xFF) == 0x19 ? 14 : 6;
        return false;
    }

    /** A control token takes 4 bytes; a choose (0x04) also its jump table. */
    @Override
    public boolean visitAttribute() {
        if ((this.bytes[this.position + 1] & 0x04) != 0) {
            this.skipChoose();
        } else {
            this.position += 4;
        }
        return false;
    }

    /** Steps over a choose control token and its table of count + 1 jump offsets. */
    void skipChoose() {
        int count = ByteEncoder.readUInt16(this.bytes, this.position + 2);
        this.position += 4 + 2 * (count + 1);
    }

    @Override
    public boolean visitError() {
        this.position += 2;
        return false;
    }

    @Override
    public boolean visitBool() {
        this.position += 2;
        return false;
    }

    @Override
    public boolean visitInt() {
        this.position += 3;
        return false;
    }

    @Override
    public boolean visitNumber() {
        this.position += 9;
        return false;
    }

    @Override
    public boolean visitArray() {
        this.position += this.arrayTokenSize();
        return false;
    }

    @Override
    public boolean visitFunction() {
        this.position += 3;
        return false;
    }

    @Override
    public boolean visitFunctionVar() {
        this.position += 4;
        return false;
    }

    /** Argument count of the variable-argument call being visited (the prompt bit left out). */
    int readArgCount() {
        return this.bytes[this.offset + 1] & 0x7F;
    }

    @Override
    public boolean visitName() {
        this.position += 5;
        return false;
    }

    @Override
    public boolean visitRef() {
        this.position += 1 + this.getRefSize();
        return false;
    }

    @Override
    public boolean visitArea() {
        this.position += 1 + this.getAreaSize();
        return false;
    }

    /**
     * The memory tokens: id, 4 unused bytes and the size of the expression that follows; a memory
     * area also keeps its rectangles in the extra data.
     */
    @Override
    public boolean visitMemArea() {
        this.position += 7;
        this.extra += this.memExtraSize(this.extra);
        return false;
    }

    @Override
    public boolean visitMemError() {
        this.position += 7;
        return false;
    }

    @Override
    public boolean visitMemNoMem() {
        this.position += 7;
        return false;
    }

    @Override
    public boolean visitMemFunc() {
        this.position += 3;
        return false;
    }

    @Override
    public boolean visitRefError() {
        this.position += 1 + this.getRefSize();
        return false;
    }

    @Override
    public boolean visitAreaError() {
        this.position += 1 + this.getAreaSize();
        return false;
    }

    @Override
    public boolean visitRefN() {
        this.position += 1 + this.getRefSize();
        return false;
    }

    @Override
    public boolean visitAreaN() {
        this.position += 1 + this.getAreaSize();
        return false;
    }

    @Override
    public boolean visitMemAreaN() {
        this.position += 3;
        return false;
    }

    @Override
    public boolean visitMemNoMemN() {
        this.position += 3;
        return false;
    }

    /** Id, 16-bit sheet index, name index and 2 unused bytes. */
    @Override
    public boolean visitNameX() {
        this.position += 7;
        return false;
    }

    @Override
    public boolean visitRef3d() {
        this.position += 3 + this.getRefSize();
        return false;
    }

    @Override
    public boolean visitArea3d() {
        this.position += 3 + this.getAreaSize();
        return false;
    }

    @Override
    public boolean visitRefError3d() {
        this.position += 3 + this.getRefSize();
        return false;
    }

    @Override
    public boolean visitAreaError3d() {
        this.position += 3 + this.getAreaSize();
        return false;
    }

    /** An unknown token cannot be stepped over. */
    @Override
    public boolean visitUnknown() {
        return true;
    }

    // ---- reading and writing references ----

    private int rowAt(int pos) {
        return this.getRowSize() == 2 ? ByteEncoder.readUInt16(this.bytes, pos) : ByteEncoder.readInt(this.bytes, pos);
    }

    private void writeRowAt(int pos, int row) {
        if (this.getRowSize() == 2) {
            ByteEncoder.writeShort(this.bytes, pos, (short) row);
        } else {
            ByteEncoder.writeInt(this.bytes, pos, row);
        }
    }

    private int columnBitsAt(int pos) {
        return ByteEncoder.readUInt16(this.bytes, pos);
    }

    /** Replaces the column of the column bits at pos, keeping the relative flags. */
    private void writeColumnAt(int pos, int column) {
        int bits = this.columnBitsAt(pos) & ~COLUMN_MASK | column & COLUMN_MASK;
        ByteEncoder.writeShort(this.bytes, pos, (short) bits);
    }

    private static int wrap(int value, int max) {
        int size = max + 1;
        return ((value % size) + size) % size;
    }

    /** Reads the row at the position and steps over it. */
    int readRow() {
        int row = this.rowAt(this.position);
        this.position += this.getRowSize();
        return row;
    }

    /** Reads the column at the position (flags left out) and steps over it. */
    int readColumn() {
        int column = this.columnBitsAt(this.position) & COLUMN_MASK;
        this.position += 2;
        return column;
    }

    /** Relative flags (0x80 row, 0x40 column) of the cell reference whose body is at the position. */
    byte getRefFlags() {
        return this.bytes[this.position + this.getRowSize() + 1];
    }

    /** Relative flags of the first column of the area whose body is at the position. */
    byte getAreaFlags() {
        return this.bytes[this.position + 2 * this.getRowSize() + 1];
    }

    /** Relative flags of the last column of the area whose body is at the position. */
    byte getLastAreaFlags() {
        return this.bytes[this.position + 2 * this.getRowSize() + 3];
    }

    /** Reads the cell reference token at the position (id and body). */
    Reference readRef() {
        this.position++;
        int row = this.rowAt(this.position);
        int bits = this.columnBitsAt(this.position + this.getRowSize());
        this.position += this.getRefSize();
        return Reference.newRef(row, bits);
    }

    /** The name index after the token id at pos: 16 bits in the older format, 32 in the newer. */
    private int nameIndexAt(int pos) {
        return this.getRowSize() == 2 ? ByteEncoder.readUInt16(this.bytes, pos) : ByteEncoder.readInt(this.bytes, pos);
    }

    /** Reads the name token at the position: the book's defined name it numbers (from 1). */
    Key readName(Context2 book) {
        int index = this.nameIndexAt(this.position + 1) - 1;
        int operandClass = this.bytes[this.position] & 0x60;
        this.position += 5;
        return new Key(operandClass, book.getWorkbook().getNameTable().get(index), -1);
    }

    /**
     * Reads the external name token at the position (16-bit extern-sheet index, then the name
     * index): a name of the linked book the extern sheet names, or of the book itself when that
     * entry is the book's own, as PtgRefCodec resolves them.
     */
    Key readNameX(Context2 book) {
        int sheet = ByteEncoder.readUInt16(this.bytes, this.position + 1);
        int index = this.nameIndexAt(this.position + 3) - 1;
        int operandClass = this.bytes[this.position] & 0x60;
        this.position += 7;
        Workbook2 workbook = book.getWorkbook();
        int link = workbook.getExternSheetTable().getEntry(sheet).index & 0xFFFF;
        if (link != workbook.getSelfIndex() && !workbook.getExternalBooks().get(link).isWorkbookLink()) {
            return new Key(operandClass, (DefinedNameRecord) workbook.getExternalBooks().get(link).getDefinedNames().get(index), sheet);
        }
        return new Key(operandClass, workbook.getNameTable().get(index), sheet);
    }

    /** Whether the token at the position is a pointer to a shared formula. */
    boolean isSharedPointer() {
        return this.position < this.limit && this.bytes[this.position] == 0x01;
    }

    /** The cell the shared-formula pointer at the position names; the position stays. */
    Reference pointerTarget() {
        int row = this.rowAt(this.position + 1);
        int bits = this.columnBitsAt(this.position + 1 + this.getRowSize());
        return Reference.newRef(row, bits);
    }

    /** The number of tokens from the position up to the limit (or an unknown token); the position stays. */
    int tokenCount() {
        int saved = this.position;
        int savedOffset = this.offset;
        int savedExtra = this.extra;
        int count = 0;
        while (this.position < this.limit) {
            int before = this.position;
            this.dispatch(this);
            if (this.position == before) {
                break;
            }
            count++;
        }
        this.position = saved;
        this.offset = savedOffset;
        this.extra = savedExtra;
        return count;
    }

    /** Reads the area token at the position (id and body). */
    Reference readArea() {
        this.position++;
        return this.readAreaBody(-1, 0);
    }

    /**
     * Reads the relative cell reference token at the position: relative parts are offsets from
     * row line and column column and are turned into coordinates.
     */
    Reference readRelativeRef(int line, int column) {
        this.position++;
        return this.readRefBody(line, column);
    }

    /** Reads the relative area token at the position, as readRelativeRef does a cell. */
    Reference readRelativeArea(int line, int column) {
        this.position++;
        return this.readAreaBody(line, column);
    }

    /**
     * Reads a 3-D cell reference token (id, 16-bit sheet index, body). In a shared formula of the
     * state (complete), relative parts are offsets from the state's cell.
     */
    Reference readRef3d(ValueState state) {
        int sheet = ByteEncoder.readUInt16(this.bytes, this.position + 1);
        this.position += 3;
        Reference ref = state.complete ? this.readRefBody(state.line, state.column) : this.readRefBody(-1, 0);
        return Reference.newExternIndexRef(sheet, ref.getRow(), ref.getColumnRaw());
    }

    /** Reads a 3-D area token, as readRef3d does a cell. */
    Reference readArea3d(ValueState state) {
        int sheet = ByteEncoder.readUInt16(this.bytes, this.position + 1);
        this.position += 3;
        Reference area = state.complete ? this.readAreaBody(state.line, state.column) : this.readAreaBody(-1, 0);
        return Reference.newExternArea(sheet, area.getRow(), area.getColumnRaw(), area.getLastRow(), area.getLastColumnRaw());
    }

    /** line < 0: coordinates as stored. */
    private Reference readRefBody(int line, int column) {
        int row = this.rowAt(this.position);
        int bits = this.columnBitsAt(this.position + this.getRowSize());
        this.position += this.getRefSize();
        return Reference.newRef(this.resolveRow(row, bits, line), this.resolveColumn(bits, line, column));
    }

    private Reference readAreaBody(int line, int column) {
        int rs = this.getRowSize();
        int firstRow = this.rowAt(this.position);
        int lastRow = this.rowAt(this.position + rs);
        int firstBits = this.columnBitsAt(this.position + 2 * rs);
        int lastBits = this.columnBitsAt(this.position + 2 * rs + 2);
        this.position += this.getAreaSize();
        return Reference.newArea(this.resolveRow(firstRow, firstBits, line), this.resolveColumn(firstBits, line, column),
                this.resolveRow(lastRow, lastBits, line), this.resolveColumn(lastBits, line, column));
    }

    private int resolveRow(int row, int bits, int line) {
        if (line < 0 || (bits & ROW_RELATIVE) == 0) {
            return row;
        }
        int offset = this.getRowSize() == 2 ? (short) row : row;
        return wrap(line + offset, this.getMaxRow());
    }

    private int resolveColumn(int bits, int line, int column) {
        if (line < 0 || (bits & COLUMN_RELATIVE) == 0) {
            return bits;
        }
        int max = this.getMaxColumn();
        // the older format keeps a relative column as a signed byte, the newer as 14 bits
        int offset = max == 0xFF ? (byte) bits : ((bits & COLUMN_MASK) << 18) >> 18;
        return bits & ~COLUMN_MASK | wrap(column + offset, max);
    }

    /** Writes row and column (-1: keep) into the cell reference body at the position and steps over it. */
    void writeCell(int row, int column) {
        if (row != -1) {
            this.writeRowAt(this.position, row);
        }
        if (column != -1) {
            this.writeColumnAt(this.position + this.getRowSize(), column);
        }
        this.position += this.getRefSize();
    }

    /** Adds rows and columns to the cell reference body at the position and steps over it. */
    void shiftCell(int rows, int columns) {
        int rs = this.getRowSize();
        if (rows != 0) {
            this.writeRowAt(this.position, wrap(this.rowAt(this.position) + rows, this.getMaxRow()));
        }
        if (columns != 0) {
            int column = this.columnBitsAt(this.position + rs) & COLUMN_MASK;
            this.writeColumnAt(this.position + rs, wrap(column + columns, this.getMaxColumn()));
        }
        this.position += this.getRefSize();
    }

    /** Writes the four ends (-1: keep) into the area body at the position and steps over it. */
    void writeArea(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        int rs = this.getRowSize();
        if (firstRow != -1) {
            this.writeRowAt(this.position, firstRow);
        }
        if (lastRow != -1) {
            this.writeRowAt(this.position + rs, lastRow);
        }
        if (firstColumn != -1) {
            this.writeColumnAt(this.position + 2 * rs, firstColumn);
        }
        if (lastColumn != -1) {
            this.writeColumnAt(this.position + 2 * rs + 2, lastColumn);
        }
        this.position += this.getAreaSize();
    }

    /** Adds to the four ends of the area body at the position and steps over it. */
    void shiftArea(int firstRows, int firstColumns, int lastRows, int lastColumns) {
        int rs = this.getRowSize();
        int maxRow = this.getMaxRow();
        int maxColumn = this.getMaxColumn();
        if (firstRows != 0) {
            this.writeRowAt(this.position, wrap(this.rowAt(this.position) + firstRows, maxRow));
        }
        if (lastRows != 0) {
            this.writeRowAt(this.position + rs, wrap(this.rowAt(this.position + rs) + lastRows, maxRow));
        }
        if (firstColumns != 0) {
            int column = this.columnBitsAt(this.position + 2 * rs) & COLUMN_MASK;
            this.writeColumnAt(this.position + 2 * rs, wrap(column + firstColumns, maxColumn));
        }
        if (lastColumns != 0) {
            int column = this.columnBitsAt(this.position + 2 * rs + 2) & COLUMN_MASK;
            this.writeColumnAt(this.position + 2 * rs + 2, wrap(column + lastColumns, maxColumn));
        }
        this.position += this.getAreaSize();
    }

    // ---- reading constant tokens one by one (cached values kept as tokens) ----

    /** Set when the last read found no token of its kind or ran past the limit. */
    private boolean error;

    /** The id of the token at the position, or -1 at the limit. */
    byte peekType() {
        return this.position < this.limit ? this.bytes[this.position] : -1;
    }

    /** Whether the last readDouble, readInt or readString failed. */
    boolean hasError() {
        return this.error;
    }

    /** Reads the number token (id 0x1F, 8-byte double) at the position. */
    double readDouble() {
        this.error = this.position + 9 > this.limit || this.bytes[this.position] != 0x1F;
        if (this.error) {
            return 0;
        }
        double value = ByteEncoder.readDouble(this.bytes, this.position + 1);
        this.position += 9;
        return value;
    }

    /** Reads the integer token (id 0x1E, unsigned 16 bits) at the position. */
    int readInt() {
        this.error = this.position + 3 > this.limit || this.bytes[this.position] != 0x1E;
        if (this.error) {
            return 0;
        }
        int value = ByteEncoder.readUInt16(this.bytes, this.position + 1);
        this.position += 3;
        return value;
    }

    /** What applyAt and applyAfter move: 1 a cell reference, 3 an area. */
    void setMode(int mode) {
        this.mode = mode;
    }

    /** Moves the reference token at the position by rows and columns. */
    void applyAt(int rows, int columns) {
        this.position++;
        this.applyBody(rows, columns);
    }

    /** Moves the 3-D reference token at the position (past its sheet index) by rows and columns. */
    void applyAfter(int rows, int columns) {
        this.position += 3;
        this.applyBody(rows, columns);
    }

    private void applyBody(int rows, int columns) {
        if (this.mode == 1) {
            this.shiftCell(rows, columns);
        } else {
            this.shiftArea(rows, columns, rows, columns);
        }
    }

    /**
     * Reads the body of a string token (the id already stepped over) at the position; steps over
     * it unless keepPosition.
     */
    String readString(boolean keepPosition) {
        this.error = this.position >= this.limit;
        if (this.error) {
            return null;
        }
        String text = this.stringAt(this.position);
        if (!keepPosition) {
            this.position += this.stringBodySize(this.position);
        }
        return text;
    }

    // ---- the two-stream view of the token converters (FormulaTokenHandler): index() is the
    // position in the tokens, position() the position in the extra data after them ----

    /** The position of the next token byte (the token stream). */
    int index() {
        return this.position;
    }

    /** The position of the next byte of the extra data after the tokens. */
    int position() {
        return this.extra;
    }

    /** The bytes both positions index. */
    byte[] currentBytes() {
        return this.bytes;
    }

    /** The id of the token at the position; the position stays (readHeader steps over it). */
    byte readToken() {
        return this.bytes[this.position];
    }

    /** Steps over the id of the token at the position (its fields come next). */
    void readHeader() {
        this.position++;
    }

    /** Reads an unsigned byte of the token stream and steps over it. */
    int readByte() {
        return this.bytes[this.position++] & 0xFF;
    }

    /** Reads a 16-bit value of the token stream (sign kept) and steps over it. */
    int readShort() {
        int value = ByteEncoder.readShort(this.bytes, this.position);
        this.position += 2;
        return value;
    }

    /** Reads an unsigned 16-bit value of the token stream and steps over it. */
    int readUnsignedShort() {
        int value = ByteEncoder.readUInt16(this.bytes, this.position);
        this.position += 2;
        return value;
    }

    /**
     * Reads the name index of a name token whose id was stepped over (16 bits and 2 unused bytes in
     * the older format, 32 bits in the newer) and steps over its 4 bytes.
     */
    int readNameIndex() {
        int value = this.nameIndexAt(this.position);
        this.position += 4;
        return value;
    }

    /** Steps over the token at the position, whatever its kind (its extra data too). */
    void skipToken() {
        this.forwardToken();
    }

    /** Steps over the cell reference token at the position. */
    void skipRef() {
        this.forwardToken();
    }

    /** Steps over the area token at the position. */
    void skipArea() {
        this.forwardToken();
    }

    /** Steps over the error reference token at the position. */
    void skipError() {
        this.forwardToken();
    }

    /** Steps over the 3-D error area token at the position. */
    void skipNameRef() {
        this.forwardToken();
    }

    /** Steps over the name token at the position with its extra data. */
    void skipStructure() {
        this.forwardToken();
    }

    /** Steps over the external name token at the position with its extra data. */
    void skipFlags() {
        this.forwardToken();
    }

    /**
     * Steps the extra-data position over the sheet part of the 3-D token being visited: when its
     * extern-sheet index (after the id) is 0xFFFF the reference was kept as text and its data
     * (ResolvedReference.fromBytes' layout: state byte, 16-bit link, then two 16-bit sheets for
     * state 2 or four strings for states 3 and 4) is there; else the header is the 2-byte index.
     */
    void skipRefHeader() {
        int sheet = ByteEncoder.readUInt16(this.bytes, this.offset + 1);
        if (sheet != 0xFFFF) {
            this.extra += 2;
            return;
        }
        int state = this.bytes[this.extra];
        int pos = this.extra + 3;
        if (state == 2) {
            pos += 4;
        } else {
            for (int i = 0; i < 4; i++) {
                int length = ByteEncoder.readUInt16(this.bytes, pos);
                pos += 2;
                if (length != 0xFFFF) {
                    pos += 2 * length;
                }
            }
        }
        this.extra = pos;
    }

    /** Reads the cell reference token at the position (id and body). */
    Reference readCellRef() {
        return this.readRef();
    }

    /** Reads the area token at the position (id and body). */
    Reference readAreaRef() {
        return this.readArea();
    }

    /** Reads the relative cell reference token at the position against row line, column column. */
    Reference cellAt(int line, int column) {
        return this.readRelativeRef(line, column);
    }

    /** Reads the relative area token at the position against row line, column column. */
    Reference cellAtLenient(int line, int column) {
        return this.readRelativeArea(line, column);
    }

    /** Reads the 3-D cell reference token at the position (relative parts against the state's cell). */
    Reference readRef(ValueState state) {
        return this.readRef3d(state);
    }

    /** Reads the 3-D area token at the position (relative parts against the state's cell). */
    Reference readRange(ValueState state) {
        return this.readArea3d(state);
    }

    /** The size of the array constant whose values come next: rows high, columns low 32 bits. */
    long readArrayDims() {
        return this.readArraySize();
    }

    /** The next value of the array constant (readArrayValue). */
    Operand readOperand() {
        return this.readArrayValue();
    }

    // ---- the printer view (FormulaPrinter): the printer's callbacks read their token through
    // these and step the cursor themselves (advance) ----

    /** Where setSource started the formula. */
    private int sourceStart;
    /**
     * Whether the formula is in the stored form of array formulas, whose names and sheet parts
     * are kept as text in the extra data (setFlag; FormulaPrinter.setFlag).
     */
    private boolean textForm;
    /** The name index (from 0) and extern-sheet index the last readName found. */
    private int nameIndex;
    private int nameSheet;

    /** Starts the walk over the formula at data[offset .. offset + length). */
    void setSource(byte[] data, int offset, int length) {
        this.load(data, offset, length);
        this.sourceStart = offset;
    }

    /** Moves the position by count bytes (back for a negative count). */
    void advance(int count) {
        this.position += count;
    }

    /** The position in the extra data (structured references read their table data there). */
    int getNextOffset() {
        return this.extra;
    }

    /** Sets the position in the extra data (past the data a reader took). */
    void setOffset(int pos) {
        this.extra = pos;
    }

    /** Walks the formula with the printer; true when a token could not be printed (the walk stopped). */
    boolean hasFormulaError(FormulaVisitor printer) {
        return this.run(printer);
    }

    /** Whether the formula has no tokens at all. */
    boolean isEmptyFormula() {
        return this.limit <= this.sourceStart;
    }

    /** Whether names and sheet parts are kept as text in the extra data. */
    boolean isMultiArea() {
        return this.textForm;
    }

    void setFlag(boolean textForm) {
        this.textForm = textForm;
    }

    /** Steps over the 3-D token being visited, and over its sheet data when kept as text. */
    void advanceRef() {
        this.forwardToken();
        if (this.textForm) {
            this.extra += this.refDataSize(this.extra);
        }
    }

    /** Bytes of the sheet part of a reference kept as text (ResolvedReference's data) at pos. */
    private int refDataSize(int pos) {
        int state = this.bytes[pos];
        if (state == 2) {
            return 7;
        }
        int end = pos + 3;
        for (int i = 0; i < 4; i++) {
            int length = ByteEncoder.readUInt16(this.bytes, end);
            end += 2;
            if (length != 0xFFFF) {
                end += 2 * length;
            }
        }
        return end - pos;
    }

    /**
     * Appends the sheet part kept as text at the extra position ("Sheet1!", "Sheet1:Sheet3!",
     * "[2]Sheet1!") and steps over it; the token position stays.
     */
    void appendArea(StringBuilder out, FormulaPrinter printer) {
        int size = this.refDataSize(this.extra);
        if (this.bytes[this.extra] == 2) {
            int link = ByteEncoder.readUInt16(this.bytes, this.extra + 1);
            int first = ByteEncoder.readUInt16(this.bytes, this.extra + 3);
            int last = ByteEncoder.readUInt16(this.bytes, this.extra + 5);
            out.append(printer.getRefTextOf(new TreeNode2(link, first, last)));
        } else if (ResolvedReference.fromBytes(this.bytes, this.extra, size).appendSheet(null, out)) {
            out.append('!');
        }
        this.extra += size;
    }

    /**
     * The name kept as text at pos (PtgRefCodec's layout: 16-bit sheet word, local sheet + 1,
     * 16-bit length, flag 1 for two bytes a character, the characters); end[0] gets its end.
     */
    private String nameTextAt(int pos, int[] end) {
        int length = ByteEncoder.readUInt16(this.bytes, pos + 3);
        boolean wide = this.bytes[pos + 5] != 0;
        StringBuilder sb = new StringBuilder(length);
        int p = pos + 6;
        for (int i = 0; i < length; i++) {
            if (wide) {
                sb.append((char) ByteEncoder.readUInt16(this.bytes, p));
                p += 2;
            } else {
                sb.append((char) (this.bytes[p] & 0xFF));
                p++;
            }
        }
        end[0] = p;
        return sb.toString();
    }

    /** Appends the name token kept as text (its name in the extra data) and steps over both. */
    void appendTo(StringBuilder out, FormulaPrinter printer) {
        int[] end = new int[1];
        out.append(this.nameTextAt(this.extra, end));
        this.extra = end[0];
        this.forwardToken();
    }

    /**
     * Appends the external name token kept as text and steps over it: a name on a resolved sheet
     * (marked 1, 2) has its name after three bytes; the others keep only the name's text here.
     */
    void appendCoords(StringBuilder out, FormulaPrinter printer) {
        int[] end = new int[1];
        int pos = this.bytes[this.extra] == 1 && this.bytes[this.extra + 1] == 2 ? this.extra + 3 : this.extra;
        out.append(this.nameTextAt(pos, end));
        this.extra = end[0];
        this.forwardToken();
    }

    /**
     * Reads the name (0x23) or external name (0x39) token at the position and steps over it:
     * getIndex gives the name index from 0, getRowIndex the extern-sheet index of an external name.
     */
    void readName() {
        int id = (this.bytes[this.position] & 0x1F) | 0x20;
        if (id == 0x39) {
            this.nameSheet = ByteEncoder.readUInt16(this.bytes, this.position + 1);
            this.nameIndex = this.nameIndexAt(this.position + 3) - 1;
        } else {
            this.nameSheet = -1;
            this.nameIndex = this.nameIndexAt(this.position + 1) - 1;
        }
        this.forwardToken();
    }

    int getIndex() {
        return this.nameIndex;
    }

    int getRowIndex() {
        return this.nameSheet;
    }

    /** Reads the cell reference token at the position. */
    Reference getNested() {
        return this.readRef();
    }

    /** Reads the area token at the position. */
    Reference getOperand() {
        return this.readArea();
    }

    /** Reads the relative cell reference token at the position against row line, column column. */
    Reference areaAt(int line, int column) {
        return this.readRelativeRef(line, column);
    }

    /** Reads the relative area token at the position against row line, column column. */
    Reference relativeAreaAt(int line, int column) {
        return this.readRelativeArea(line, column);
    }

    /** Reads the 3-D cell reference token at the position (relative parts against the printer's cell). */
    Reference readExpr(ValueState state) {
        return this.readRef3d(state);
    }

    /** Reads the 3-D area token at the position. */
    Reference readNested(ValueState state) {
        return this.readArea3d(state);
    }

    /** Steps over the deleted cell reference token at the position. */
    void refError() {
        this.forwardToken();
    }

    /** Steps over the deleted area token at the position. */
    void readMissingArg() {
        this.forwardToken();
    }

    /** Steps over the control token at the position (a choose with its jump table). */
    void skipOperand() {
        this.forwardToken();
    }

    /** Steps over the array token at the position; its values follow with nextItem. */
    void beginArray() {
        this.readArrayHeader();
    }

    /** The size of the array constant: rows high, columns low 32 bits. */
    long getArrayDims() {
        return this.readArraySize();
    }

    /** The next value of the array constant. */
    Operand nextItem() {
        return this.readArrayValue();
    }

    // the memory tokens print nothing: each steps over its token (the expression after it prints)

    void skip() {
        this.forwardToken();
    }

    void noop() {
        this.forwardToken();
    }

    void endSpace() {
        this.forwardToken();
    }

    void skipRefs() {
        this.forwardToken();
    }

    void extended() {
        this.forwardToken();
    }

    void spacePtg() {
        this.forwardToken();
    }
}
