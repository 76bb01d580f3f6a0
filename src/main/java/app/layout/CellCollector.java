package app.layout;

import java.util.ArrayList;

/**
 * Gathers the values of the pivot body cells a total is built from: PivotLayout's grand-total and
 * subtotal columns walk back over the cells of their row and either collect the cells' values (to
 * summarize them with the data field's function) or take a calculated cell's own result.
 */
final class CellCollector {

    private CellCollector() {
    }

    /**
     * Adds the cell's value to values and counts it in counter[0]. A formula cell adds nothing and
     * gives false: its own result then stands for the total and the walk ends. A cell without a
     * value adds nothing and gives true.
     */
    static boolean collect(ArrayList values, Cell cell, int[] counter) {
        if (cell.isFormula()) {
            return false;
        }
        Object value = cell.getValue();
        if (value != null) {
            ListUtil.add(values, value);
            counter[0]++;
        }
        return true;
    }
}
