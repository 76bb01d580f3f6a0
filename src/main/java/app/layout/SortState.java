package app.layout;

import java.util.ArrayList;

/**
 * A sort state (MS-XLS SortData 0x0895 with its SortCond12 conditions; ECMA-376 sortState): the
 * range sorted, whether columns are sorted (left to right) instead of rows, case sensitivity, the
 * sort method and the conditions in order. A sheet and an auto filter each keep one.
 */
class SortState {

    /** Sorts columns (left to right) instead of rows (fCol). */
    private boolean columnSort;

    private boolean caseSensitive;

    /** The sort method: 0 the default, 1 the alternate one (stroke count, fAltMethod). */
    int mode;

    /** The range the sort applies to. */
    private CellRange bounds;

    private final ArrayList<SortCondition> conditions = new ArrayList<SortCondition>();

    void setColumnSort(boolean columnSort) {
        this.columnSort = columnSort;
    }

    boolean isColumnSort() {
        return this.columnSort;
    }

    /**
     * Whether a condition's index counts rows: when columns are sorted, each condition names a
     * row (its range's first row).
     */
    boolean isRowBased() {
        return this.columnSort;
    }

    void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    void setBounds(CellRange bounds) {
        this.bounds = bounds;
    }

    CellRange getBounds() {
        return this.bounds;
    }

    void add(SortCondition condition) {
        this.conditions.add(condition);
    }

    int getCount() {
        return this.conditions.size();
    }

    SortCondition get(int index) {
        return this.conditions.get(index);
    }

    /** Drops the conditions (a new SortData record replaces the state). */
    void clear() {
        this.conditions.clear();
    }
}
