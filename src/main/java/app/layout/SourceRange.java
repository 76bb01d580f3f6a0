/*
 * Reads text from a range's first column: a single cell is read itself, while a taller range skips
 * its first row and counts rows after it.
 */
package app.layout;

class SourceRange {
    private Sheet sheet;
    private CellRange range;

    SourceRange(Sheet sheet, int startRow, int startCol, int endRow, int endCol) {
        this.sheet = sheet;
        this.range = new CellRange();
        this.range.firstRow = startRow;
        this.range.firstColumn = startCol;
        this.range.lastRow = endRow;
        this.range.lastColumn = endCol;
    }

    /**
     * Null and empty text both count as none.
     */
    private static boolean hasText(Cell cell) {
        if (cell == null) {
            return false;
        } else {
            String text = cell.getText();
            return text == null ? false : text.length() != 0;
        }
    }

    private boolean isSingleCell() {
        return this.range.firstRow == this.range.lastRow && this.range.firstColumn == this.range.lastColumn;
    }

    String textAt(int relativeRow) {
        int row;
        if (!this.isSingleCell()) {
            // For rows 5 to 9, relative row 0 reads row 6 and span gives 4.
            row = this.range.firstRow + 1 + relativeRow;
        } else {
            row = this.range.firstRow;
        }

        Cell cell = this.sheet.getCells().getCell(row, this.range.firstColumn, true);
        if (hasText(cell)) {
            return cell.getText();
        }
        return null;
    }

    int span() {
        return this.isSingleCell() ? 1 : this.range.lastRow - this.range.firstRow;
    }

    /**
     * A multi-cell range reports a value without reading any cell.
     */
    boolean hasValue() {
        if (this.isSingleCell()) {
            CellFactory factory = this.sheet.getCells();
            Cell cell = factory.getCell(this.range.firstRow, this.range.firstColumn, true);
            return hasText(cell);
        } else {
            return true;
        }
    }
}
