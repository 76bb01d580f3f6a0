package app.layout;

/**
 * A 1x1 cursor over one value. An EMPTY value reports -1 for first and last row, column and filled
 * index.
 */
class ConstantCursor extends BaseCursor {
    private boolean dirty = false;
    private boolean pending = false;
    private final int level;
    private final boolean leaf;
    private final Operand node;

    public ConstantCursor(Operand tokenNode) {
        // A null value gets level 5; any other value takes its own size as the level.
        this(tokenNode, tokenNode == null ? 5 : tokenNode.size(), false);
    }

    public ConstantCursor(Operand tokenNode, int type) {
        this.node = tokenNode;
        this.level = type;
        this.leaf = false;
        // Sets pending so moveNext yields the value exactly once. An EMPTY value never yields.
        if (this.node != EmptyValue.EMPTY) {
            this.pending = true;
        }
    }

    public ConstantCursor(Operand tokenNode, int type, boolean leaf) {
        this.node = tokenNode;
        this.level = type;
        this.leaf = leaf;
        if (this.node != EmptyValue.EMPTY) {
            this.pending = true;
        }
    }

    @Override
    public Cursor2 translate(int i, int i2, int i3) {
        // A constant does not depend on position, so translate and resize return the same cursor.
        return this;
    }

    @Override
    public int indexOfError(EvalContext context, boolean z) {
        // Returns 0 when the value's inverse in this context is an error, else -1.
        return this.node.inverse(context).isError() ? 0 : -1;
    }

    @Override
    public boolean isSingleRow() {
        return true;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public boolean isSingleColumn() {
        return true;
    }

    @Override
    public int getLastFilledIndex() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    @Override
    public int getFirstFilledIndex() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    @Override
    public boolean isContiguous() {
        return true;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Operand getSingleValue() {
        return this.node;
    }

    @Override
    public Cursor2 getColumnSlice(int column, int start, int length, int type) {
        // The same level returns this cursor. A different level builds a new one, whose leaf flag
        // is false and whose dirty flag is reset.
        return type == this.level ? this : new ConstantCursor(this.node, type);
    }

    @Override
    public boolean moveToCell(int row, int column) {
        // Only (0, 0) is valid; this never changes cursor state.
        return row == 0 && column == 0;
    }

    @Override
    public Cursor2 getRowSlice(int row, int start, int length, int type) {
        return type == this.level ? this : new ConstantCursor(this.node, type);
    }

    @Override
    public boolean moveToIndex(int index) {
        return index == 0;
    }

    @Override
    public boolean isLeaf() {
        return this.leaf;
    }

    @Override
    public void reset() {
        // Re-arms the single yield for moveNext; an EMPTY value stays exhausted.
        if (this.node != EmptyValue.EMPTY) {
            this.pending = true;
        }
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public int getFirstRow() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    @Override
    public int getLastColumn() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    @Override
    public int getLastRow() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    @Override
    public Operand rowAt(int i) {
        return this.node;
    }

    @Override
    public Cursor2 normalize() {
        return this;
    }

    @Override
    public Cursor2 resolve(EvalContext context) {
        // The new cursor starts pending, with leaf and dirty both false.
        return new ConstantCursor(this.node, this.level);
    }

    @Override
    public boolean contains(Operand operand) {
        return BaseCursor.matchesOrContains(operand, this.node);
    }

    @Override
    public Operand getValue() {
        return this.node;
    }

    @Override
    public Cursor2 flatten() {
        return this;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public ErrorValue fillRows(double[][] values, EvalContext context, LayoutRequest request) {
        // Only values[0] is filled. Returns the error operand if one results, null on success.
        Operand result = fillSingle(values[0], this.node, context, request);
        if (result.isError()) {
            return (ErrorValue) result;
        }
        return null;
    }

    @Override
    public Operand fill(double[] values, EvalContext context, LayoutRequest request) {
        return fillSingle(values, this.node, context, request);
    }

    @Override
    public Cursor2 copy() {
        return new ConstantCursor(this.node, this.level);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getCurrentColumn() {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public int getCurrentRow() {
        return 0;
    }

    @Override
    public int getFirstColumn() {
        return this.node == EmptyValue.EMPTY ? -1 : 0;
    }

    // yields the single value once until reset
    @Override
    public boolean moveNext() {
        if (!this.pending) {
            return false;
        }
        this.pending = false;
        return true;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.node;
    }

    @Override
    public Cursor2 resize(int i, int i2, int i3) {
        return this;
    }

    @Override
    public Cursor2 getColumn(int column) {
        return this;
    }

    @Override
    public Cursor2 getRow(int row) {
        return this;
    }

    @Override
    public Operand getFirstValue() {
        return this.node;
    }
}
