/*
 * Presents one operand as a one-cell grid: every value accessor returns the same node whatever
 * coordinates are passed, and reshaping calls return this cursor or a new one that differs only in
 * level. Size and bound queries answer 0 for a real value and -1 when the node is
 * EmptyValue3.EMPTY. The pending flag lets isEmptyRange report true once per reset, so a loop
 * driven by it visits the single value once; the constructors and reset arm it only for a
 * non-empty node.
 */
package app.layout;

class ConstantCursor extends AbstractMatrixView {
    private boolean dirty = false;
    /**
     * True while isEmptyRange has not yet handed out the value; it is never set for an EMPTY node.
     */
    private boolean pending = false;
    /**
     * Returned by size, and compared in withBounds and withOffsets to decide whether a new cursor
     * is needed.
     */
    private final int level;
    /**
     * Reported by isFlipped; only the three-argument constructor and copy carry it, so cursors
     * made by withBounds, withOffsets and withFormat report false.
     */
    private final boolean leaf;
    private final Operand node;

    public ConstantCursor(Operand tokenNode) {
        // A null node gets level 5, and any other node its own size; leaf is false.
        this(tokenNode, tokenNode == null ? 5 : tokenNode.size(), false);
    }

    public ConstantCursor(Operand tokenNode, int type) {
        this.node = tokenNode;
        this.level = type;
        this.leaf = false;
        if (this.node != EmptyValue3.EMPTY) {
            this.pending = true;
        }
    }

    public ConstantCursor(Operand tokenNode, int type, boolean leaf) {
        this.node = tokenNode;
        this.level = type;
        this.leaf = leaf;
        if (this.node != EmptyValue3.EMPTY) {
            this.pending = true;
        }
    }

    @Override
    public Grid withShape(int i, int stride, int count) {
        return this;
    }

    @Override
    public int countMatches(EvalContext context, boolean rewind) {
        // Gives 0 when the node's inverse under the context is an error, and -1 otherwise; rewind
        // plays no part.
        return this.node.inverse(context).isError() ? 0 : -1;
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public int depth() {
        return 1;
    }

    @Override
    public boolean isFrozen() {
        return true;
    }

    @Override
    public int lastIndex() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    @Override
    public int firstIndex() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    @Override
    public boolean isBounded() {
        return true;
    }

    @Override
    public int height() {
        return 1;
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public Operand snapshot() {
        return this.node;
    }

    @Override
    public Grid withBounds(int column, int start, int length, int type) {
        // Coordinates are ignored because there is only one cell; the same type returns this
        // cursor, and another type wraps the same node at that level.
        return type == this.level ? this : new ConstantCursor(this.node, type);
    }

    @Override
    public boolean isInside(int row, int column) {
        return row == 0 && column == 0;
    }

    @Override
    public Grid withOffsets(int row, int start, int length, int type) {
        return type == this.level ? this : new ConstantCursor(this.node, type);
    }

    @Override
    public boolean hasIndex(int index) {
        return index == 0;
    }

    @Override
    public boolean isFlipped() {
        return this.leaf;
    }

    @Override
    public void reset() {
        if (this.node != EmptyValue3.EMPTY) {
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
    public int maxValue() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    @Override
    public int width() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    @Override
    public int endValue() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    @Override
    public Operand rowAt(int i) {
        return this.node;
    }

    /** A constant holds no cells or cache to release, so marking it done changes nothing. */
    @Override
    public void setFlag(boolean done) {
    }

    /** A constant is already in normal form. */
    public Grid normalize() {
        return this;
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new ConstantCursor(this.node, this.level);
    }

    @Override
    public boolean contains(Operand operand) {
        return AbstractMatrixView.matchesOrContains(operand, this.node);
    }

    @Override
    public Operand values() {
        return this.node;
    }

    @Override
    public Grid duplicate() {
        return this;
    }

    @Override
    public int size() {
        return this.level;
    }

    @Override
    public ErrorValue toMatrix(double[][] values, EvalContext context, StyleFlags request) {
        // Only the first row of values is filled, so the array needs at least one row; an error
        // result is returned as an ErrorValue, and success returns null.
        Operand result = fillSingle(values[0], this.node, context, request);
        if (result.isError()) {
            return (ErrorValue) result;
        }
        return null;
    }

    @Override
    public Operand toVector(double[] values, EvalContext context, StyleFlags request) {
        return fillSingle(values, this.node, context, request);
    }

    @Override
    public Grid copy() {
        // Unlike duplicate, which hands back this cursor, copy builds a new one with dirty false
        // and pending armed again for a real value.
        return new ConstantCursor(this.node, this.level, this.leaf);
    }

    @Override
    public int length2() {
        return 1;
    }

    @Override
    public int limit() {
        return 0;
    }

    @Override
    public int capacity() {
        return 0;
    }

    @Override
    public int stride() {
        return 0;
    }

    @Override
    public int offset() {
        return this.node == EmptyValue3.EMPTY ? -1 : 0;
    }

    // yields the single value once until reset
    @Override
    public boolean isEmptyRange() {
        // After construction with a value, the first call returns true and clears pending, and the
        // second returns false, until reset arms it again.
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
    public Grid slice(int i, int offset, int stride) {
        return this;
    }

    @Override
    public Grid subset(int column) {
        return this;
    }

    @Override
    public Grid childAt(int row) {
        return this;
    }

    @Override
    public Operand asArray() {
        return this.node;
    }
}
