package app.core;

/**
 * A stage of the 3-D path chain that copies the shape through an {@link AffineTransform}: every
 * point is mapped, every command direction is transformed and normalized. The copies are collected
 * in {@link #getNext()}, which later stages connect to.
 */
public final class TransformStage extends TableVisitor {
    private final AffineTransform transform;
    private final PathStage next = new PathStage();
    private DrawCommand currentRow;
    private ToggleList currentCell;

    public TransformStage(AffineTransform transform) {
        this.transform = transform;
    }

    @Override
    public final void startTable(CommandTable table) {
        Vector3 x = copyOf(table.getOffsetX());
        Vector3 y = copyOf(table.getOffsetY());
        next.setOffsets(x, y);
        for (Point3 point : table.getPointList()) {
            next.addPoint(transform.transform(point));
        }
    }

    private Vector3 copyOf(Vector3 offset) {
        if (offset == null) {
            return null;
        }
        Vector3 copy = new Vector3(offset.getX(), offset.getY(), offset.getZ());
        copy.transform(transform);
        return copy;
    }

    @Override
    public final void startRow(DrawCommand row) {
        Vector3 direction = new Vector3(row.getTransform().getX(), row.getTransform().getY(), row.getTransform().getZ());
        currentRow = new DrawCommand(direction, row.getKind(), row.getStride(), row.getPen(), row.getBrush());
        currentRow.applyTransform(transform);
    }

    @Override
    public final void endRow(DrawCommand row) {
        next.addCommand(currentRow);
        currentRow = null;
    }

    @Override
    public final void startCell(ToggleList cell) {
        currentCell = new ToggleList(cell.isEnabled());
        currentRow.add(currentCell);
    }

    @Override
    public final void endCell(ToggleList cell) {
        currentCell = null;
    }

    @Override
    public final void addCellContent(Point3 point) {
        if (currentCell != null) {
            currentCell.add(transform.transform(point));
        }
    }

    /** The transformed shape. */
    public final PathStage getNext() {
        return next;
    }
}
