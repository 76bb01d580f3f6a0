package app.layout;

/**
 * The result filler for a source grid that is neither closed nor frozen (an open range whose
 * extent is not fixed). It fills like MatrixFiller, whose row arrays stay unallocated until the
 * walk reaches them (setRange/valueAt), so an open range only costs the rows it visits.
 */
class SparseGridCursor extends MatrixFiller {

    SparseGridCursor(Grid source, Operand fill) {
        super(source, fill);
    }
}
