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

    /** Whether the range covers every row (0 to 1048575): whole columns. */
    public boolean spansAllRows() {
        return firstRow <= 0 && lastRow >= 1048575;
    }

    /** Whether the range covers every column (0 to 16383): whole rows. */
    public boolean spansAllColumns() {
        return firstColumn <= 0 && lastColumn >= 16383;
    }

    /** Whether the range covers whole rows or whole columns (see spansAllRows/spansAllColumns). */
    public boolean isUnbounded() {
        return spansAllRows() || spansAllColumns();
    }

    /**
     * The range from the first cell to lastRow, lastColumn (a context's whole extent; EvalContext
     * keeps the last row in its int maxCol and the last column in its short maxRow).
     */
    public static CellRange spanning(int lastRow, int lastColumn) {
        return new CellRange(0, 0, lastRow, lastColumn);
    }

    /** Whether the range reaches below row maxRow (a range a format limited to maxRow rows cannot hold). */
    public boolean exceeds(int maxRow) {
        return lastRow > maxRow;
    }

    /**
     * How this range lies to other: 0 apart, 1 the same cells, 2 overlapping in part, 3 inside
     * other (and smaller), 4 holding other (and larger).
     */
    public int relationTo(CellRange other) {
        if (isSameRange(other)) {
            return 1;
        }
        if (!overlaps(other)) {
            return 0;
        }
        if (other.contains(this)) {
            return 3;
        }
        if (contains(other)) {
            return 4;
        }
        return 2;
    }

    /**
     * The range of an A1 reference: "B3", "A1:C4", whole columns "A:C" or whole rows "2:5" ('$'
     * signs are ignored); the corners are put in order.
     */
    public static CellRange parse(String text) {
        return parse(text, true);
    }

    /**
     * The range of an A1 reference (see parse(String)); with ordered, the corners are swapped
     * where the reference names them last first ("C4:A1" gives A1:C4).
     */
    public static CellRange parse(String text, boolean ordered) {
        int colon = text.indexOf(':');
        String first = colon < 0 ? text : text.substring(0, colon);
        String last = colon < 0 ? text : text.substring(colon + 1);
        int[] row = {0};
        int[] col = {0};
        CellReferences.parse(first, row, col);
        CellRange range = new CellRange();
        range.firstRow = row[0];
        range.firstColumn = col[0];
        row[0] = colon < 0 ? range.firstRow : 1048575;
        col[0] = colon < 0 ? range.firstColumn : 16383;
        CellReferences.parse(last, row, col);
        range.lastRow = row[0];
        range.lastColumn = col[0];
        if (ordered) {
            if (range.lastRow < range.firstRow) {
                int t = range.firstRow;
                range.firstRow = range.lastRow;
                range.lastRow = t;
            }
            if (range.lastColumn < range.firstColumn) {
                int t = range.firstColumn;
                range.firstColumn = range.lastColumn;
                range.lastColumn = t;
            }
        }
        return range;
    }

    /**
     * The A1 text of the range: "B3" for one cell, "A1:C4" for a block, "A:C" when the range covers
     * rows 0 to maxRow, "2:5" when it covers columns 0 to maxColumn; with absolute, '$' goes before
     * every column and row.
     */
    public String format(int maxRow, int maxColumn, boolean absolute) {
        String mark = absolute ? "$" : "";
        boolean allRows = firstRow <= 0 && lastRow >= maxRow;
        boolean allColumns = firstColumn <= 0 && lastColumn >= maxColumn;
        StringBuilder sb = new StringBuilder();
        if (allRows && !allColumns) {
            sb.append(mark).append(CellReferences.columnName(firstColumn)).append(':')
                    .append(mark).append(CellReferences.columnName(lastColumn));
        } else if (allColumns && !allRows) {
            sb.append(mark).append(firstRow + 1).append(':').append(mark).append(lastRow + 1);
        } else {
            sb.append(mark).append(CellReferences.columnName(firstColumn)).append(mark).append(firstRow + 1);
            if (!isSingleCell()) {
                sb.append(':').append(mark).append(CellReferences.columnName(lastColumn)).append(mark).append(lastRow + 1);
            }
        }
        return sb.toString();
    }

    /** The A1 text of the range in a sheet of 1048576 rows and 16384 columns ("A1:C4"). */
    public String toAddress() {
        return format(1048575, 16383, false);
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

    /** Whether the range lies within one row (a formula range of the row being read). */
    boolean isEmbedded() {
        return this.firstRow == this.lastRow;
    }

    /** Whether the range reaches beyond its first row. */
    boolean isExtended() {
        return this.lastRow > this.firstRow;
    }
}
