/*
 * Rebuilds a CommandTable while it is visited, optionally leaving out rows that point the same way
 * as a reference direction. startTable decides whether all of the table's rows and all of its
 * columns match. startRow opens a copy of a kept row, startCell and addCellContent fill it, endRow
 * adds it to the output, and finishTable appends the row pattern point. Cell and end callbacks act
 * only on the row that startRow left open, so they must arrive in visiting order.
 */
package app.layout2;

import app.core.CommandTable;
import app.core.DrawCommand;
import app.core.Point3;
import app.core.TableVisitor;
import app.core.ToggleList;
import app.core.Vector3;

final class TableListener extends TableVisitor
{
    private CommandTable outputTable;
    private DrawCommand currentRow;
    private boolean leadingMatch;
    private boolean trailingMatch;
    private boolean filterRows;
    private Vector3 tableMatcher;
    private Point3 rowPattern;
    private int matchMode;
    
    TableListener(final boolean filterRows, final Vector3 tableMatcher, final Point3 rowPattern, final int matchMode) {
        this.filterRows = filterRows;
        this.tableMatcher = tableMatcher;
        // Normalized once here so that later direction checks compare against a unit vector.
        tableMatcher.normalize();
        this.rowPattern = rowPattern;
        this.matchMode = matchMode;
    }
    
    private boolean matchesRow(final DrawCommand drawCommand) {
        // Mode 1 compares the row's transform with a vector built from rowPattern and the row's
        // first point; any other mode compares it with the fixed tableMatcher.
        if (this.matchMode != 1) {
            return drawCommand.getTransform().isSameDirection(this.tableMatcher);
        }
        final Vector3 vector3 = new Vector3(this.rowPattern, drawCommand.get(0).get(0));
        vector3.normalize();
        return vector3.isSameDirection(drawCommand.getTransform());
    }
    
    private boolean shouldKeepRow(final DrawCommand rowData) {
        // Empty rows are dropped. Kind 5 rows are dropped when every table row matched, and kind 6
        // rows when every column matched. Any other row is kept only when it does not match.
        if (rowData.size() == 0 || rowData.get(0).size() == 0) {
            return false;
        }
        switch (rowData.getKind()) {
            case 5: {
                return !this.leadingMatch;
            }
            case 6: {
                return !this.trailingMatch;
            }
            default: {
                return !this.matchesRow(rowData);
            }
        }
    }
    
    @Override
    public final void finishTable() {
        this.outputTable.addPoint(this.rowPattern);
    }
    
    @Override
    public final void addCellContent(final Point3 textChar) {
        // Content for a skipped row is dropped; for a kept row it goes into the last cell that
        // startCell opened.
        if (this.currentRow == null) {
            return;
        }
        ((ToggleList) this.currentRow.get(this.currentRow.size() - 1)).add(textChar);
    }
    
    @Override
    public final void endRow(final DrawCommand drawCommand) {
        if (this.currentRow == null) {
            return;
        }
        this.outputTable.addCommand(this.currentRow);
    }
    
    @Override
    public final void startRow(final DrawCommand drawCommand) {
        // With filtering off every row is copied. A skipped row leaves currentRow null, so the
        // cell and end callbacks ignore it.
        if (this.filterRows && !this.shouldKeepRow(drawCommand)) {
            this.currentRow = null;
            return;
        }
        // The copy keeps transform, kind, stride, pen and brush but starts with no cells.
        this.currentRow = new DrawCommand(drawCommand.getTransform(), drawCommand.getKind(), drawCommand.getStride(), drawCommand.getPen(), drawCommand.getBrush());
    }
    
    @Override
    public final void startTable(final CommandTable table) {
        this.outputTable = new CommandTable();
        // Both flags start true and stay true only while every row, or every column, matches; an
        // empty array leaves its flag true. For example, rows that all match with one column that
        // does not give leadingMatch true and trailingMatch false.
        this.leadingMatch = true;
        this.trailingMatch = true;
        for (int i = 0; i < table.getRows().length; ++i) {
            if (this.leadingMatch) {
                this.leadingMatch = this.matchesRow(table.getRows()[i]);
            }
        }
        for (int j = 0; j < table.getColumns().length; ++j) {
            if (this.trailingMatch) {
                this.trailingMatch = this.matchesRow(table.getColumns()[j]);
            }
        }
    }
    
    @Override
    public final void startCell(final ToggleList toggleList) {
        if (this.currentRow == null) {
            return;
        }
        this.currentRow.add(new ToggleList());
    }
    
    final CommandTable getTable() {
        return this.outputTable;
    }
}
