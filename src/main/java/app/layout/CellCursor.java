package app.layout;

/**
 * The one-column form of TileCursor MatrixFiller builds when its window is one column wide: rows
 * cells of a constant TileGrid read the same way (grid row = view row + rowOffset, grid column =
 * columnOffset - the row's data start), fill for cells outside the data. vertical is kept as the
 * builder gave it (MatrixFiller always passes true: the cells run down the column).
 */
class CellCursor extends TileCursor {
    final boolean vertical;

    CellCursor(TileGrid source, int rowOffset, int columnOffset, int[] columns, boolean vertical, int rows, int kind,
               Operand fill, int scrollRow, int scrollColumn, boolean dynamicRows, boolean dynamicColumns,
               int capacityWidth, boolean trailing) {
        super(source, rowOffset, columnOffset, columns, rows, 1, kind, fill, scrollRow, scrollColumn, dynamicRows,
                dynamicColumns, capacityWidth, trailing);
        this.vertical = vertical;
    }
}
