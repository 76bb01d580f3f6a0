package app.layout;

/**
 * A rectangular block of cells from (firstRow, firstColumn) to (lastRow, lastColumn), both
 * corners included, counted from 0.
 */
public class CellRange {

    public int firstRow;

    public int firstColumn;

    public int lastRow;

    public int lastColumn;

    /** A range without cells (its last row and column lie before its first); not to be changed. */
    public static final CellRange EMPTY = new CellRange(0, 0, -1, -1);

    public CellRange() {
    }

    public CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public static CellRange of(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        return new CellRange(firstRow, firstColumn, lastRow, lastColumn);
    }

    public static CellRange ofCell(int row, int column) {
        return new CellRange(row, column, row, column);
    }

    /**
     * A separate range with the same corners, or null for null.
     */
    public static CellRange copyOf(CellRange source) {
        return source == null ? null : new CellRange(source.firstRow, source.firstColumn, source.lastRow, source.lastColumn);
    }

    public int rowCount() {
        return lastRow - firstRow + 1;
    }

    public int columnCount() {
        return lastColumn - firstColumn + 1;
    }

    public boolean containsRow(int row) {
        return row >= firstRow && row <= lastRow;
    }

    public boolean containsColumn(int column) {
        return column >= firstColumn && column <= lastColumn;
    }

    public boolean contains(int row, int column) {
        return containsRow(row) && containsColumn(column);
    }

    /** Whether other lies wholly inside this range. */
    public boolean contains(CellRange other) {
        return other.firstRow >= firstRow && other.lastRow <= lastRow
                && other.firstColumn >= firstColumn && other.lastColumn <= lastColumn;
    }

    /** Whether the two ranges share at least one cell. */
    public boolean overlaps(CellRange other) {
        return other.firstRow <= lastRow && other.lastRow >= firstRow
                && other.firstColumn <= lastColumn && other.lastColumn >= firstColumn;
    }

    /** Whether the range has no cells. */
    public boolean isEmpty() {
        return lastRow < firstRow || lastColumn < firstColumn;
    }

    /** Whether the range covers every row (0 to 1048575) and every column (0 to 16383). */
    public boolean isWholeSheet() {
        return firstRow <= 0 && firstColumn <= 0 && lastRow >= 1048575 && lastColumn >= 16383;
    }

    /** Orders ranges by their number of cells: negative when this range has fewer. */
    public int compareTo(CellRange other) {
        return Long.compare(cellCount(), other.cellCount());
    }

    public boolean isSingleCell() {
        return firstRow == lastRow && firstColumn == lastColumn;
    }

    public boolean isSingleRow() {
        return firstRow == lastRow;
    }

    public boolean isSingleColumn() {
        return firstColumn == lastColumn;
    }

    /**
     * Rows times columns; a 2 by 3 block gives 6.
     */
    public long cellCount() {
        return (long) (lastRow - firstRow + 1) * (lastColumn - firstColumn + 1);
    }

    public boolean isSameRange(CellRange other) {
        return other != null && firstRow == other.firstRow && firstColumn == other.firstColumn
                && lastRow == other.lastRow && lastColumn == other.lastColumn;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CellRange && isSameRange((CellRange) o);
    }

    @Override
    public int hashCode() {
        return ((firstRow * 31 + firstColumn) * 31 + lastRow) * 31 + lastColumn;
    }

    @Override
    public String toString() {
        return "R" + firstRow + "C" + firstColumn + ":R" + lastRow + "C" + lastColumn;
    }
}
