package app.layout;

import java.util.ArrayList;

/**
 * One line of a pivot table's row or column area (an SXLI item): the item indexes of the fields
 * on the axis (one per field level), how many leading levels repeat the previous line (level),
 * how many levels the line has (depth), its item type (kind: 0 data, 1 to 12 subtotals, 13 the
 * grand total, 14 blank) and the data field it shows when the data fields are on this axis.
 */
class CellRef3 {
    /** The item index for each field level of the axis. */
    int[] itemIndexes;
    /** The number of leading levels that repeat the previous line. */
    int level;
    /** The number of levels the line has. */
    int depth;
    /** The item type: 0 data, 1 to 12 the subtotal kinds, 13 the grand total, 14 blank. */
    int kind;
    /** The lines the axis has so far (the line is added to this list by its maker). */
    ArrayList rows;
    /** The index of the data field the line shows; -1 when the data fields are not on this axis. */
    private int dataIndex = -1;
    private boolean subtotal;
    private boolean grandTotal;

    CellRef3(int[] itemIndexes, ArrayList rows) {
        this.itemIndexes = itemIndexes;
        this.depth = itemIndexes == null ? 0 : itemIndexes.length;
        this.rows = rows;
    }

    /** A line that copies itemIndexes first (the caller keeps changing its array). */
    CellRef3(int[] itemIndexes, ArrayList rows, boolean copy) {
        this(copy && itemIndexes != null ? itemIndexes.clone() : itemIndexes, rows);
    }

    boolean isDataRow() {
        return this.kind == 0;
    }

    boolean isSubtotal() {
        return this.kind >= 1 && this.kind <= 12;
    }

    boolean isGrandTotal() {
        return this.kind == 13;
    }

    /** Whether the line is a subtotal or the grand total. */
    boolean isTotal() {
        return isSubtotal() || isGrandTotal();
    }

    boolean hasDataLevel() {
        return this.dataIndex >= 0;
    }

    int getDataLevel() {
        return this.dataIndex;
    }

    /** The data field index the line's values come from (the same as getDataLevel). */
    int getValueIndex() {
        return this.dataIndex;
    }
}
