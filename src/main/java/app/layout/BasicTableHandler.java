package app.layout;

/**
 * The table-style handler a TableList starts with (and returns to on resetHandler): it merges each
 * visited cell's table layer style into the cell, as LayerCache does, but builds the merged style
 * afresh for every cell instead of caching it by layer, cell index and position (TableList.refresh
 * switches to the caching LayerCache before its tables rebuild).
 */
class BasicTableHandler implements CellVisitor2 {
    private final TableList layers;

    BasicTableHandler(TableList layers) {
        this.layers = layers;
    }

    /**
     * A dirty cell gets a new style: its own merged with the layer's style at position pos, and is
     * marked clean; a clean cell merges the layer's style into its own at the cell's priority.
     */
    @Override
    public void visitCell(int layer, int pos, CellState cell) {
        CellStyle2 base = this.layers.get(layer).getStyle(pos);
        if (cell.dirty) {
            CellStyle2 merged = new CellStyle2(cell.expr.getWorkbook());
            merged.copyFrom(cell.expr);
            StyleMerger.mergeWithPriority(merged, base, base.getBase());
            cell.dirty = false;
            cell.expr = merged;
        } else {
            StyleMerger.mergeWithPriority(cell.expr, base, cell.expr.getBase());
        }
    }
}
