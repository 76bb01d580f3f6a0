package app.layout;

/**
 * The array side of an operand that holds a grid of cells (an array constant, a view over a
 * range's cells): how it slices, prints and evaluates as a whole. GridBase implements it and
 * answers Operand's sliceRow, sliceColumn and appendTo through it.
 */
interface GridValue {
    /** Whether the grid can be used in context (a grid of plain cells always can). */
    boolean accepts(EvalContext context);

    /** The operand class of the grid's value: 32 for a grid of cells. */
    byte kindCode();

    /** The index of the grid's first cell (0: rows and columns count from the grid's corner). */
    int baseIndex();

    /**
     * The row at indexHolder[0] (negative counts back from the last row) as a one-row grid;
     * indexHolder[0] receives the row count.
     */
    Operand rangeFirst(int[] indexHolder, EvalContext context);

    /** As rangeFirst, for the column at indexHolder[0]; indexHolder[0] receives the column count. */
    Operand rangeLast(int[] indexHolder, EvalContext context);

    /** Appends the grid as an array constant, {1,2;3,4}, shortened to about 15 cells. */
    void appendText(StringBuilder builder, FormulaPrinter printer);

    /** The operand class the grid's value takes in context. */
    int estimateSize(EvalContext context);

    /** The widest operand class the grid's value can take. */
    int maxSize();

    /** The values of all cells, computed in context: one Object[] per row. */
    Object spliterate(EvalContext context);

    /** Whether the cells can be computed independently of each other in any order. */
    boolean isParallel();
}
