package app.layout;

/**
 * Base of the formulas that stand for a block of cells with an input layout of their own (the
 * data tables of TextFrame): a ConnectionInfo whose tokens are built after construction.
 */
abstract class AbstractFrame extends ConnectionInfo {

    AbstractFrame(int row, int column, CellRange bounds) {
        super(row, column, bounds);
    }
}
