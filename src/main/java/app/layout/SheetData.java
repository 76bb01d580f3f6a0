package app.layout;

/**
 * The calculation data of one sheet: the array formulas and data tables placed on it (its
 * Chunk of ArrayValue2 elements, with the listener that keeps their ranges up to date).
 */
class SheetData {

    /** The sheet the data belongs to. */
    final Sheet sheet;

    /** The sheet's array-formula and data-table elements, by slot. */
    final Chunk chunk;

    SheetData(Sheet sheet) {
        this.sheet = sheet;
        this.chunk = new Chunk(sheet);
    }

    Sheet getSheet() {
        return this.sheet;
    }

    /**
     * Drops the sheet's calculated results after a cell of the sheet changed: every array-formula
     * and data-table element is marked stale (state 0), to be calculated again.
     */
    void clearCache() {
        this.chunk.applyByte((byte) 0);
    }

    /**
     * The first cell of range, from startRow / startColumn on (row by row, or column by column
     * when options say so; backwards from there when reverse is set), that holds a value; null
     * when there is none. With includeStart the start cell itself is looked at, else the walk
     * begins after it. Only rows and columns the sheet has cells in are visited.
     */
    Cell findValue(CellRange range, int startRow, int startColumn, SearchOptions options, boolean reverse, boolean includeStart) {
        CellFactory cells = this.sheet.getCells();
        int firstRow = Math.max(range.firstRow, Math.max(0, cells.getFirstRow()));
        int lastRow = Math.min(range.lastRow, cells.getLastRow());
        int firstColumn = Math.max(range.firstColumn, Math.max(0, cells.getFirstColumn()));
        int lastColumn = Math.min(range.lastColumn, cells.getLastColumn());
        if (firstRow > lastRow || firstColumn > lastColumn) {
            return null;
        }
        boolean byRows = options == null || options.byRows;
        int outerFirst = byRows ? firstRow : firstColumn;
        int outerLast = byRows ? lastRow : lastColumn;
        int innerFirst = byRows ? firstColumn : firstRow;
        int innerLast = byRows ? lastColumn : lastRow;
        int outerStart = byRows ? startRow : startColumn;
        int innerStart = byRows ? startColumn : startRow;
        int step = reverse ? -1 : 1;
        boolean first = reverse ? outerStart <= outerLast : outerStart >= outerFirst;
        for (int o = clamp(outerStart, outerFirst, outerLast); o >= outerFirst && o <= outerLast; o += step) {
            int from = first ? clamp(innerStart, innerFirst, innerLast) : (reverse ? innerLast : innerFirst);
            for (int n = from; n >= innerFirst && n <= innerLast; n += step) {
                if (first && !includeStart) {
                    first = false;
                    continue;
                }
                first = false;
                Cell cell = byRows ? cells.getCell(o, n, false) : cells.getCell(n, o, false);
                if (cell != null && !cell.isEmpty()) {
                    return cell;
                }
            }
            first = false;
        }
        return null;
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
