package app.layout;

/**
 * An area of one sheet: the cell range (both ends inclusive) together with the cells of the sheet
 * it lies on. Export areas, print areas, display ranges and parsed range addresses are handed
 * around in this form.
 */
class ObjectData {

    /** The area; both ends inclusive. */
    final CellRange range;

    /** The cells of the sheet the area lies on. */
    final CellFactory cells;

    ObjectData(CellRange range, CellFactory cells) {
        this.range = range;
        this.cells = cells;
    }

    /**
     * The area of height rows and width columns starting at row top and column left: left 2 with
     * width 3 covers columns 2 to 4.
     */
    ObjectData(CellFactory cells, int left, int top, int width, int height) {
        this(new CellRange(top, left, top + height - 1, left + width - 1), cells);
    }

    /**
     * Gives every cell of the area the style (cells that do not exist yet are made), as a range's
     * style is applied: each cell points at the style's entry in the sheet's style pool.
     */
    void write(CellStyle2 style) {
        for (int row = this.range.firstRow; row <= this.range.lastRow; row++) {
            for (int column = this.range.firstColumn; column <= this.range.lastColumn; column++) {
                this.cells.getCell(row, column, false).setStyle(style);
            }
        }
    }

    CellRange getRange() {
        return this.range;
    }

    Sheet getSheet() {
        return this.cells == null ? null : this.cells.getSheet();
    }

    int getFirstRow() {
        return this.range.firstRow;
    }

    int getFirstColumn() {
        return this.range.firstColumn;
    }

    int getLastRow() {
        return this.range.lastRow;
    }

    int getLastColumn() {
        return this.range.lastColumn;
    }

    int getRowCount() {
        return this.range.lastRow - this.range.firstRow + 1;
    }

    int getColumnCount() {
        return this.range.lastColumn - this.range.firstColumn + 1;
    }

    boolean isSingleCell() {
        return this.range.isSingleCell();
    }

    @Override
    public String toString() {
        Sheet sheet = getSheet();
        return (sheet == null ? "" : sheet.getName() + "!") + this.range;
    }
}
