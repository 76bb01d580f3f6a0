/*
 * Stores a range as two operands, an element count, an index array and a reversed flag, all fixed
 * at construction, plus a mutable cursor, mark and last index, and serves them through the view's
 * accessors. A separate active flag is set by setFlag and read back by isFlipped.
 */
package app.layout;

abstract class BaseRange extends AbstractMatrixView {
    private boolean active = false;
    protected int lastIndex = -1;
    protected final Operand start;
    protected final Operand end;
    protected final int count;
    protected final int[] indices;
    protected final boolean reversed;
    protected int cursor;
    protected int mark;

    protected BaseRange(Operand start, Operand end, int count, int[] indices, boolean reversed) {
        this.start = start;
        this.end = end;
        this.count = count;
        this.indices = indices;
        this.reversed = reversed;
    }

    /**
     * Copies every field except active, which starts false in the copy; the indices array is
     * shared by reference, not cloned.
     */
    protected BaseRange(BaseRange other) {
        start = other.start;
        end = other.end;
        count = other.count;
        indices = other.indices;
        cursor = other.cursor;
        mark = other.mark;
        lastIndex = other.lastIndex;
        reversed = other.reversed;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public Operand values() {
        return end;
    }

    @Override
    public void setFlag(boolean active) {
        this.active = active;
    }

    @Override
    public Operand snapshot() {
        return start;
    }

    @Override
    public Operand asArray() {
        return start;
    }

    @Override
    public boolean isValid() {
        return reversed;
    }

    @Override
    public boolean isFlipped() {
        return active;
    }
}
