package app.layout;

/**
 * Collects the cells of the range a single-reference formula resolves to (SelectorMatcher): for
 * each cell CellFactory.visitRange hands out, in that order, the slot index of the cell's formula
 * (the index ArrayValue2.packKey pairs with the sheet, as the dependency trackers key formulas),
 * or -1 for a cell holding a constant. Slots no cell reached stay -1. The walk stops when the
 * array is full.
 */
class SlotIndexCollector implements RowMatcher {
    private final int[] indices;
    private final CellValue3 scratch = new CellValue3();
    private int count;

    SlotIndexCollector(int[] indices) {
        this.indices = indices;
        java.util.Arrays.fill(indices, -1);
    }

    @Override
    public boolean matches(ChunkReader reader, int offset) {
        if (this.count >= this.indices.length) {
            return true;
        }
        CellValue3 cell = reader.getCell(offset, this.scratch);
        Object value = cell == null ? null : cell.value;
        this.indices[this.count++] = value instanceof ArrayValue2 ? ((ArrayValue2) value).index : -1;
        return this.count >= this.indices.length;
    }

    /** The number of cells recorded. */
    int getCount() {
        return this.count;
    }
}
