package app.layout2;

/**
 * The running totals TableLayout4 keeps over the cells a spanning segment covers: the space left
 * to share on each side, the summed minimum and target widths, and what kinds of preferred width
 * the covered cells have.
 */
final class SpanAccumulator {
    /** The segment's minimum width, less what the covered cells already take. */
    int leftSpace;
    /** The segment's maximum width, less what the covered cells already take. */
    int topSpace;
    /** The sum of the covered cells' minimum widths. */
    int minSum;
    /** The sum of the covered cells' target (maximum) widths. */
    int targetSum;
    /** The sum of the covered cells' fixed and percentage-border widths. */
    int fixedTotal;
    /** The sum of the covered cells' positive percentage widths. */
    int percentTotal;
    /** True while no covered cell has a fixed width. */
    boolean noFixedCells;
    /** True while no covered cell has a percentage width. */
    boolean noPercentCells;
    /** True once a covered cell has an automatic width. */
    boolean hasAutoCells;

    SpanAccumulator() {
        this.reset();
    }

    /**
     * Starts a new segment: every total 0, no fixed and no percentage cells seen, no automatic
     * cell seen.
     */
    void reset() {
        this.leftSpace = 0;
        this.topSpace = 0;
        this.minSum = 0;
        this.targetSum = 0;
        this.fixedTotal = 0;
        this.percentTotal = 0;
        this.noFixedCells = true;
        this.noPercentCells = true;
        this.hasAutoCells = false;
    }
}
