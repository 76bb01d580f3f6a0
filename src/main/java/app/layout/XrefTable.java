package app.layout;

/**
 * An item anchored at one cell (row, column) that the row rendering picks up while it walks the
 * rows start to end, such as a segment of the sheet's cells.
 */
class XrefTable {

    int row;

    int column;

    int start;

    int end;

    int getRow() {
        return this.row;
    }

    int getColumn() {
        return this.column;
    }

    int getStart() {
        return this.start;
    }

    int getEnd() {
        return this.end;
    }
}
