package app.layout;

/**
 * Base of the formulas that stand for a block of cells with an input layout of their own (the
 * data tables of TextFrame): a ConnectionInfo whose tokens are built after construction.
 */
abstract class AbstractFrame extends ConnectionInfo {

    AbstractFrame(int row, int column, CellRange bounds) {
        super(row, column, bounds);
    }

    /**
     * A copy of the formula placed at targetRow, targetColumn: the token bytes rewritten by the
     * mapper for the target book, the cached result, style and flags taken over, the state reset.
     */
    ArrayValue2 copy(int targetRow, int targetColumn, Workbook2 source, Workbook2 target, ReferenceMapper mapper) {
        ArrayValue2 copy = new ArrayValue2(targetRow, targetColumn, ContourPoint.transform(this.bytes, -1, mapper));
        copy.copyAttributes(this);
        copy.setState((byte) 0);
        return copy;
    }

    /** Whether a part of the frame's range may be changed on its own (a subclass that forbids it says so). */
    boolean canSplit(boolean flag) {
        return true;
    }

    /** Whether the frame's range may be resized (a subclass that allows it says so). */
    boolean isSizeable(boolean flag) {
        return false;
    }
}
