package app.core;

/**
 * A {@link ShapeVisitor} that sees a shape as a {@link CommandTable}: startTable, then per draw
 * command startRow, per point list startCell / addCellContent (each point) / endCell, endRow, and
 * finishTable at the end. Every hook does nothing here.
 */
public abstract class TableVisitor extends ShapeVisitor {
    private CommandTable source;

    protected TableVisitor() {
    }

    /** The table that the next visit reads; set by {@link PathStage#connect}. */
    final void setSource(CommandTable table) {
        source = table;
    }

    @Override
    public final void beginLayout(PathInfo pathInfo) {
        CommandTable table = source;
        if (table == null) {
            // Visited directly: the shape's commands make the table.
            table = new CommandTable();
            for (int i = 0; i < pathInfo.size(); i++) {
                table.addCommand(pathInfo.get(i));
            }
        }
        startTable(table);
    }

    @Override
    public final void finishLayout() {
        finishTable();
        source = null;
    }

    @Override
    public final void beginChildren(DrawCommand drawCommand) {
        startRow(drawCommand);
    }

    @Override
    public final void addGlyph(DrawCommand drawCommand) {
        endRow(drawCommand);
    }

    @Override
    public final void beginChild(ToggleList list) {
        startCell(list);
    }

    @Override
    public final void endChild(ToggleList list) {
        endCell(list);
    }

    @Override
    public final void addPoint(Point3 point) {
        addCellContent(point);
    }

    public void startTable(CommandTable table) {
    }

    public void finishTable() {
    }

    public void startRow(DrawCommand row) {
    }

    public void endRow(DrawCommand row) {
    }

    public void startCell(ToggleList cell) {
    }

    public void endCell(ToggleList cell) {
    }

    public void addCellContent(Point3 point) {
    }
}
