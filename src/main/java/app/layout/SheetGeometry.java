package app.layout;

/**
 * The pixel geometry of a sheet's grid (Sheet.getLayout()): the column mapper (coords, columns
 * 0..16383, widths from the column settings) and the row size table (metricSource, rows
 * 0..1048575, heights from the row index). Anchored objects and text spans measure the grid
 * through it: column offsets in 1/1024 of a column width, row offsets in 1/256 of a row height
 * (SegmentMath). A reader of another format (BIFF8: 256 columns, 65536 rows) installs its own
 * mapper and table in the fields.
 */
class SheetGeometry {

    /** The last column of an XLSX sheet. */
    static final int LAST_COLUMN = 16383;

    /** The last row of an XLSX sheet. */
    static final int LAST_ROW = 1048575;

    private final Sheet sheet;

    /** The column mapper: column widths and column spans in pixels. */
    CoordMapper coords;

    /** The row size table: row heights and row spans in pixels or twips. */
    FontTable2 metricSource;

    SheetGeometry(Sheet sheet) {
        this.sheet = sheet;
        CellFactory cells = sheet.getCells();
        this.coords = new ScaledValueReader(cells, LAST_COLUMN);
        this.metricSource = new FontTable2(cells, LAST_ROW);
    }

    /** The metrics the row sizes are read from (the row table is metricSource). */
    SheetGeometry getMetrics() {
        return this;
    }

    Sheet getSheet() {
        return this.sheet;
    }

    /** The width of column in pixels. */
    int getColumnWidth(int column) {
        return this.coords.toIndex(column);
    }

    /** The width of column in pixels, as a double for offset scaling. */
    double columnWidth(int column) {
        return this.coords.toIndex(column);
    }

    /** The height of row in pixels, as a double for offset scaling. */
    double rowHeight(int row) {
        return this.metricSource.sizeAt(row);
    }
}
