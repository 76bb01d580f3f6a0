/*
 * Presents a rectangular window over a TileGrid, set by a row and column offset, a row count in
 * width and a column count in height. Cells outside the grid read as the fallback operand; this
 * covers negative offsets, rows past the end and columns past a row's length. createSubRange
 * narrows the window and returns single-row views or constant blocks where it can. visitCells
 * streams the window to a ChartSink and pads the missing rows and columns. getCell, getFirstValue
 * and withIndices translate window coordinates into grid lookups.
 */
package app.layout;

class MatrixResult extends GridBase {
    private final TileGrid grid;
    private final Operand fallback;
    private final int rowOffset;
    private final int colOffset;
    /**
     * Number of rows in the window, as getRowCount returns.
     */
    private final int width;
    /**
     * Number of columns in the window, as getColumnCount returns.
     */
    private final int height;
    /**
     * Grid column count taken at construction; createSubRange tests column overlap against it.
     */
    private final int cellCols;

    public MatrixResult(TileGrid grid) {
        // Covers the whole grid with no offset and EMPTY as the fallback.
        this(grid, 0, grid.rowCount(), 0, grid.columnCount(), EmptyValue3.EMPTY);
    }

    public MatrixResult(TileGrid grid, int rowOffset, int width, int colOffset, int height, Operand fallback) {
        this.grid = grid;
        this.fallback = fallback;
        this.rowOffset = rowOffset;
        this.width = width;
        this.colOffset = colOffset;
        this.height = height;
        this.cellCols = grid.columnCount();
    }

    @Override
    public boolean isSingleRow(EvalContext context) {
        return this.height == 1;
    }

    @Override
    public GridBase createSubRange(int row, int rows, int col, int cols) {
        // Asking for exactly this window returns this instance rather than a new one.
        if (row == 0 && col == 0 && cols == this.height && rows == this.width) {
            return this;
        } else {
            int startRow = row + this.rowOffset;
            int endRow = startRow + rows;
            int startCol;
            // A window lying wholly outside the grid's rows or columns holds only fallback cells,
            // so it becomes a BoundedType of the fallback.
            if (endRow > 0 && startRow < this.grid.rowCount()) {
                startCol = col + this.colOffset;
                if (startCol + cols > 0 && startCol < this.cellCols) {
                    ArrayValue rowValues;
                    // Windows touching one grid row become a CellRangeView over that row: a
                    // one-row request, a window starting on the last grid row, or one ending at
                    // row 0. Example: rowOffset 2 and colOffset 3 with a request for row 1, one
                    // row, col 0 and four cols read grid row 3 from column 3. A missing or
                    // too-short row gives a fallback block.
                    if (rows == 1) {
                        rowValues = this.grid.row(startRow);
                        return rowValues != null && startCol < rowValues.size() ? new CellRangeView(rowValues, false, startCol, cols, 0, 1, this.fallback) : new BoundedType(this.fallback, rows, cols);
                    } else if (startRow == this.grid.rowCount() - 1) {
                        rowValues = this.grid.row(startRow);
                        return rowValues != null && startCol < rowValues.size() ? new CellRangeView(rowValues, false, startCol, cols, 0, rows, this.fallback) : new BoundedType(this.fallback, rows, cols);
                    } else if (endRow == 1) {
                        rowValues = this.grid.row(0);
                        return rowValues != null && startCol < rowValues.size() ? new CellRangeView(rowValues, false, startCol, cols, rows - 1, rows, this.fallback) : new BoundedType(this.fallback, rows, cols);
                    } else {
                        // Other windows spanning several grid rows become a new MatrixResult
                        // sharing the same grid.
                        return new MatrixResult(this.grid, startRow, rows, startCol, cols, this.fallback);
                    }
                } else {
                    return new BoundedType(this.fallback, rows, cols);
                }
            } else {
                return new BoundedType(this.fallback, rows, cols);
            }
        }
    }

    @Override
    Object computeCell(int row, int col, EvalContext context) {
        return this.grid.evaluate(row, col, context);
    }

    @Override
    public int analyzeShape(EvalContext context, int mode) {
        // Returns 2 for a window larger than one cell unless mode is 96, and 0 otherwise.
        return mode != 96 && (this.width > 1 || this.height > 1) ? 2 : 0;
    }

    @Override
    protected Object visitCells(ChartSink sink) {
        // Rows above and below the grid go out as fillCells blocks, columns left of the grid or
        // past a row's length as setSpan, and each real cell as setTriple. Example: rowOffset -1
        // and width 3 over a one-row grid send fillCells(0, 1, h), then grid row 0, then
        // fillCells(2, 3, h).
        sink.setIndex(this.width);
        int row = this.rowOffset;
        if (row < 0) {
            sink.fillCells(0, -row, this.height);
            row = 0;
        }

        int rowEnd = Math.min(this.grid.rowCount(), this.width + this.rowOffset);

        for (; row < rowEnd; ++row) {
            int length = this.grid.rowLength(row);
            // The window starts past this row's end, so the whole row is reported through
            // setRowRange.
            if (this.colOffset >= length) {
                sink.setRowRange(row - this.rowOffset, this.height);
            } else {
                sink.setRange(row - this.rowOffset, this.height);
                int col = this.colOffset;
                if (col < 0) {
                    sink.setSpan(0, -col);
                    col = 0;
                }

                int colEnd = Math.min(length, this.height + this.colOffset);

                for (; col < colEnd; ++col) {
                    sink.setTriple(col - this.colOffset, row, col);
                }

                // Window columns from filledCols onward had no grid cell and are sent as one span.
                int filledCols = colEnd - this.colOffset;
                int columns = this.height;
                if (filledCols < columns) {
                    sink.setSpan(filledCols, columns);
                }
            }
        }

        int filledRows = rowEnd - this.rowOffset;
        int rows = this.width;
        if (filledRows < rows) {
            sink.fillCells(filledRows, rows, this.height);
        }

        return sink.getContent();
    }

    @Override
    void appendCell(int row, int col, StringBuilder builder, FormulaPrinter printer) {
        this.grid.appendCell(row, col, builder, printer);
    }

    @Override
    public Operand getCell(int row, int col) {
        // Rows can differ in length, so the column is checked against that row's rowLength;
        // anything outside reads as the fallback.
        int gridRow = row + this.rowOffset;
        if (gridRow >= 0 && gridRow < this.grid.rowCount()) {
            col += this.colOffset;
            return col >= 0 && col < this.grid.rowLength(gridRow) ? this.grid.cellAt(gridRow, col) : this.fallback;
        } else {
            return this.fallback;
        }
    }

    @Override
    public int getRowCount() {
        return this.width;
    }

    @Override
    public int getColumnCount() {
        return this.height;
    }

    @Override
    public boolean isSingleColumn(EvalContext context) {
        return this.width == 1;
    }

    @Override
    public Operand getDefaultCell() {
        return this.fallback;
    }

    @Override
    public Object getValue() {
        return this.grid;
    }

    @Override
    public boolean isSingleCell(EvalContext context) {
        return this.width == 1 && this.height == 1;
    }

    @Override
    public Operand getFirstValue(EvalContext context) {
        // Reads the window's top-left cell: a null grid cell gives EMPTY, and a position outside
        // the grid gives the fallback.
        if (this.rowOffset >= 0 && this.rowOffset < this.grid.rowCount() && this.colOffset >= 0 && this.colOffset < this.grid.rowLength(this.rowOffset)) {
            Operand cell = this.grid.cellAt(this.rowOffset, this.colOffset);
            return cell == null ? EmptyValue3.EMPTY : cell.getFirstValue(context);
        } else {
            return this.fallback;
        }
    }

    @Override
    public boolean sameAs(Operand other) {
        // Equal only when other reports size 0, is a MatrixResult, and matches both offsets, both
        // dimensions, the grid content and the fallback.
        if (other.size() == 0 && other instanceof MatrixResult) {
            MatrixResult matrix = (MatrixResult)other;
            return this.width == matrix.width && this.height == matrix.height && this.colOffset == matrix.colOffset && this.rowOffset == matrix.rowOffset && this.grid.contentEquals(matrix.grid) && this.fallback.sameAs(matrix.fallback);
        } else {
            return false;
        }
    }

    @Override
    public Operand add(Operand other) {
        // Returns this for an equal operand and null otherwise.
        return this.sameAs(other) ? this : null;
    }

    @Override
    public Grid evaluateCursor(EvalContext context, int mode) {
        // Array evaluation in mode 96 wraps the whole window in a ConstantCursor. A one-row window
        // reads straight from its grid row, or becomes a constant fallback row when that row is
        // outside the grid. Larger windows use a TileCursor.
        if (context.arrayEvaluation && mode == 96) {
            return new ConstantCursor(this);
        } else if (this.width == 1) {
            if (this.rowOffset >= 0 && this.rowOffset < this.grid.rowCount()) {
                ArrayValue rowValues = this.grid.row(this.rowOffset);
                return new MatrixView(rowValues, false, this.colOffset, this.height, 0, this.fallback, 0, false, false);
            } else {
                return new ConstNode(this.fallback, 0, 1, this.height);
            }
        } else {
            TileGrid source = this.grid;
            int startRow = this.rowOffset;
            return new TileCursor(source, startRow, this.colOffset, null, this.width, this.height, 0, this.fallback, 0, 0, false, false, this.height, false);
        }
    }

    @Override
    public long countBits(EvalContext context, int mode) {
        // Outside array evaluation in mode 96, the result packs width and height through
        // BaseNode2.packSize.
        return context.arrayEvaluation && mode == 96 ? 4294967297L : BaseNode2.packSize(this.width, this.height);
    }

    @Override
    public Operand withIndices(int[] position, EvalContext context, boolean strict) {
        // Negative indices count from the end: with width 4, row -1 becomes 3. Indices still
        // outside the window give NA; positions inside the window but outside the grid give the
        // fallback.
        int row = position[0];
        int col = position[1];
        if (row < 0) {
            row += this.width;
        }

        if (col < 0) {
            col += this.height;
        }

        // The position array is overwritten with this range's dimensions.
        position[0] = this.width;
        position[1] = this.height;
        if (row >= 0 && col >= 0 && row < position[0] && col < position[1]) {
            row += this.rowOffset;
            if (row >= 0 && row < this.grid.rowCount()) {
                col += this.colOffset;
                return col >= 0 && col < this.grid.rowLength(row) ? this.grid.cellAt(row, col) : this.fallback;
            } else {
                return this.fallback;
            }
        } else {
            return ErrorValue.NA;
        }
    }
}
