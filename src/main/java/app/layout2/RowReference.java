/*
 * Writes a row element flagged 2 that carries the section id; writeBody sets the tab-stop size of
 * the root column's side to the stored row index.
 */
package app.layout2;

final class RowReference extends ElementWriter {
    private int rowIndex;

    RowReference(GridPosition cell, int sectionId, int rowIndex) {
        super(cell, 1, "");
        this.addFlag(2);
        this.addInt(sectionId);
        this.rowIndex = rowIndex;
    }

    @Override
    final void writeBody(ColumnSet2 writer) {
        writer.getSide(this.getRoot().getColumn()).getContext().getTabStops().setSize(this.rowIndex);
    }
}
