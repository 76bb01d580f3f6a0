package app.layout2;

import java.util.ArrayList;

/**
 * The grid of one open table as the HTML and XAML table writers walk it: its columns (from
 * ColumnWidths), its rows (block entries) and, in the current row, the cells to write (cell
 * entries). A row's leading and trailing grid columns without cells (w:gridBefore/w:gridAfter)
 * come as pad entries; cells that continue a merge (horizontal or vertical, merge value 2) are
 * not written, their space goes to the span of the cell that starts the merge.
 */
final class TableFrame {
    /** One row of the table, with the state the writers ask of it. */
    static final class RowState {
        private final LayoutNode row;
        private final ArrayList<CellEntry> cells = new ArrayList<>();
        private boolean groupStart;
        private boolean groupEnd;

        RowState(LayoutNode row) {
            this.row = row;
        }

        LayoutNode getRow() {
            return this.row;
        }

        /** Same as {@link #getRow()}: the row this entry walks. */
        LayoutNode getBlock() {
            return this.row;
        }

        /** The height in points when the row has an exact height, else 0. */
        double getHeight() {
            ParseContext data = this.row.getData();
            return data.getHeightRule() == 1 ? data.getHeight() / 20.0 : 0.0;
        }

        boolean isHeader() {
            return this.row.isHeader();
        }

        /** True for the first row of a run of header rows or of body rows. */
        boolean isGroupStart() {
            return this.groupStart;
        }

        /** True for the last row of a run of header rows or of body rows. */
        boolean isGroupEnd() {
            return this.groupEnd;
        }

        /** True when no cell starts in this row: every cell continues a merge from above. */
        boolean isSkipped() {
            for (CellEntry cell : this.cells) {
                if (!cell.isPad())
                    return false;
            }
            return true;
        }
    }

    /** A cell to write, or a pad standing for grid columns that hold no cell. */
    static final class CellEntry {
        private final PropertyElement cell;
        private final CursorState state;

        CellEntry(PropertyElement cell, CursorState state) {
            this.cell = cell;
            this.state = state;
        }

        /** The cell, or null for a pad. */
        PropertyElement getRow() {
            return this.cell;
        }

        boolean isPad() {
            return this.cell == null;
        }

        CursorState getState() {
            return this.state;
        }
    }

    private final DocumentContext3 table;
    /** 1 for the HTML/XAML writers; 2 for the flat writer, which reads right-to-left rows in visual order. */
    private final int mode;
    private final int[] columnWidths;
    private final ArrayList<RowState> rows = new ArrayList<>();
    private boolean mergedCells;
    private int rowIndex;
    private int cellIndex;

    TableFrame(DocumentContext3 table, int mode) {
        this.table = table;
        this.mode = mode;
        ColumnWidths grid = new ColumnWidths(table, mode == 2 && table.isRightToLeft());
        this.columnWidths = grid.getColumnWidths();
        for (LayoutNode row = table.getFirstRow(); row != null; row = (LayoutNode) row.getNextSibling())
            this.rows.add(buildRow(grid, row));
        for (int i = 0; i < this.rows.size(); i++) {
            RowState row = this.rows.get(i);
            row.groupStart = i == 0 || this.rows.get(i - 1).isHeader() != row.isHeader();
            row.groupEnd = i == this.rows.size() - 1 || this.rows.get(i + 1).isHeader() != row.isHeader();
        }
    }

    private RowState buildRow(ColumnWidths grid, LayoutNode row) {
        RowState state = new RowState(row);
        grid.layoutSpan(row);
        if (grid.getFirstColumn() > 0)
            state.cells.add(pad(grid.getFirstColumn()));
        RecordCollection cells = row.getStyles();
        CellEntry open = null;
        for (int i = 0; i < cells.getCount(); i++) {
            PropertyElement cell = cells.nodeAt(i);
            int span = grid.nextSpan();
            ShapeProps props = cell.getProperties();
            if (props.getHorizontalMerge() == 2 && open != null) {
                // continues the cell before: its columns widen that cell
                open.state.setNumerator(open.state.getNumerator() + span);
                this.mergedCells = true;
                continue;
            }
            if (props.getVerticalMerge() == 2) {
                open = null;
                continue;
            }
            CursorState cs = CursorState.wrap(props, cell);
            cs.setNumerator(Math.max(span, 1));
            int rowSpan = 1;
            if (props.getVerticalMerge() == 1)
                rowSpan = countRowSpan(row, i);
            cs.setStep(rowSpan);
            cs.setDenominator(rowSpan);
            if (span > 1 || rowSpan > 1)
                this.mergedCells = true;
            open = new CellEntry(cell, cs);
            state.cells.add(open);
        }
        if (grid.getRemaining() > 0)
            state.cells.add(pad(grid.getRemaining()));
        return state;
    }

    private static CellEntry pad(int columns) {
        CursorState cs = CursorState.create();
        cs.setNumerator(columns);
        return new CellEntry(null, cs);
    }

    /** The rows a vertical merge started at the given cell covers: this one and the continuing rows below. */
    private static int countRowSpan(LayoutNode row, int cellIndex) {
        int count = 1;
        for (LayoutNode next = (LayoutNode) row.getNextSibling(); next != null; next = (LayoutNode) next.getNextSibling()) {
            RecordCollection cells = next.getStyles();
            if (cellIndex >= cells.getCount() || cells.nodeAt(cellIndex).getProperties().getVerticalMerge() != 2)
                break;
            count++;
        }
        return count;
    }

    /** The table this frame walks. */
    DocumentContext3 getContext() {
        return this.table;
    }

    /** Same as {@link #getContext()}. */
    DocumentContext3 getTable() {
        return this.table;
    }

    int getMode() {
        return this.mode;
    }

    /** The number of grid columns. */
    int getColumnCount() {
        return this.columnWidths.length;
    }

    /** Same as {@link #getColumnCount()}. */
    int count() {
        return this.columnWidths.length;
    }

    /** The width of a grid column in twips. */
    int toTwips(int column) {
        return this.columnWidths[column];
    }

    int[] getColumnWidths() {
        return this.columnWidths;
    }

    /** The width of the grid in twips. */
    int getWidth() {
        int width = 0;
        for (int w : this.columnWidths)
            width += w;
        return width;
    }

    /** True when every grid column has a width. */
    boolean hasColumnWidths() {
        if (this.columnWidths.length == 0)
            return false;
        for (int w : this.columnWidths) {
            if (w <= 0)
                return false;
        }
        return true;
    }

    /** True when a cell spans several columns or rows. */
    boolean hasMergedCells() {
        return this.mergedCells;
    }

    // ---- rows ----------------------------------------------------------------------------------

    void resetBlocks() {
        this.rowIndex = 0;
        resetCells();
    }

    /** The current row, or null past the last. */
    RowState getBlockEntry() {
        return this.rowIndex < this.rows.size() ? this.rows.get(this.rowIndex) : null;
    }

    /** Same as {@link #getBlockEntry()}. */
    RowState getRowState() {
        return getBlockEntry();
    }

    void nextBlock() {
        this.rowIndex++;
        resetCells();
    }

    // ---- cells of the current row --------------------------------------------------------------

    void resetCells() {
        this.cellIndex = 0;
    }

    /** The current cell entry of the current row, or null past the last. */
    CellEntry getCellEntry() {
        RowState row = getBlockEntry();
        if (row == null || this.cellIndex >= row.cells.size())
            return null;
        return row.cells.get(this.cellIndex);
    }

    void nextCell() {
        this.cellIndex++;
    }

    /** The grid state of the current cell entry (its spans and formatting). */
    CursorState getCellState() {
        CellEntry entry = getCellEntry();
        return entry == null ? null : entry.state;
    }

    /** Same as {@link #getCellState()}. */
    CursorState getNode() {
        return getCellState();
    }

    /** The current cell; for a pad the last cell of the row. */
    PropertyElement getCellNode() {
        CellEntry entry = getCellEntry();
        if (entry != null && entry.cell != null)
            return entry.cell;
        RowState row = getBlockEntry();
        return row == null ? null : row.row.getLastCell();
    }
}
