package app.layout;

import java.util.ArrayList;

/**
 * The selection of one pane of a sheet window (a SELECTION record): the pane it belongs to, the
 * active cell, the selected ranges and which of them holds the active cell.
 */
class CellEntry {
    /** The pane: 0 bottom right, 1 top right, 2 bottom left, 3 top left. */
    private final byte type;
    private int row;
    private int column;
    /** The index in ranges of the range that holds the active cell. */
    private int activeIndex;
    private final ArrayList ranges = new ArrayList();

    CellEntry(int type) {
        this.type = (byte) type;
    }

    byte getType() {
        return this.type;
    }

    /** The row of the active cell. */
    int getRow() {
        return this.row;
    }

    void setRow(int row) {
        this.row = row;
    }

    /** The column of the active cell. */
    int getColumn() {
        return this.column;
    }

    void setColumn(int column) {
        this.column = column;
    }

    /** Moves the active cell to row and column. */
    void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /** Moves the active cell to row and column (the anchor of the selection). */
    void setAnchor(int row, int column) {
        this.setPosition(row, column);
    }

    int getActiveIndex() {
        return this.activeIndex;
    }

    void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    /** The selected ranges (CellRange). */
    ArrayList getRanges() {
        return this.ranges;
    }
}
