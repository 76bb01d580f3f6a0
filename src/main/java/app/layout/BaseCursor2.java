package app.layout;

/**
 * Base of the cursors over the entries of a record block (RangeCursor, RangeCursor2): the context
 * they evaluate in, the operand that stands for a cell without an entry, and the reading of one
 * entry's value.
 */
abstract class BaseCursor2 extends AbstractMatrixView {
    protected final EvalContext context;

    /** What a cell without an entry (or with an empty one) reads as. */
    protected final Operand emptyValue;

    /** Scratch entry the subclasses read into while walking the block. */
    protected final CellValue3 value = new CellValue3();

    private boolean flag;

    protected BaseCursor2(EvalContext context, Operand emptyValue) {
        this.context = context;
        this.emptyValue = emptyValue;
    }

    /** Missing cells read as empty text with textBlanks, otherwise as blank. */
    protected BaseCursor2(EvalContext context, boolean textBlanks) {
        this(context, textBlanks ? (Operand) EmptyValue.EMPTY_STRING : EmptyValue3.EMPTY);
    }

    /** Whether an entry holds no value and is passed over. */
    boolean isSkipped(CellValue3 entry) {
        return entry == null || entry.type == 0;
    }

    /** The value of the entry with the given code (column) in block; emptyValue when it has none. */
    Operand valueFor(RecordBlock block, int code) {
        CellValue3 entry = new CellValue3(code);
        int offset = block.seek(entry, -1, (short) 0, false, false);
        if (offset < 0 || entry.code != (short) code) {
            return this.emptyValue;
        }
        // readEntry counts a plain entry's code up from the one before it.
        entry.code = (short) (code - 1);
        block.readEntry(offset, entry);
        if (isSkipped(entry)) {
            return this.emptyValue;
        }
        if (entry.type == 4) {
            return new EmptyValue(String.valueOf(entry.value));
        }
        return ArgumentHelper.fromTypeCode(entry.type, entry.value);
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean isFlipped() {
        return this.flag;
    }

    /** The kind the cursor's values carry: a range (11), as the ConstantCursors made from it. */
    @Override
    public int size() {
        return 11;
    }
}
