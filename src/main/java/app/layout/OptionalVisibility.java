/*
 * Decides exclusion of bit-5 records with a single flag, and blocks array values whose evaluated
 * match is set.
 */
package app.layout;

class OptionalVisibility extends AbstractChecker {
    private final boolean includeHidden;

    OptionalVisibility(EvalContext f, Aggregator acc,
                       boolean includeHidden) {
        super(f, acc);
        // On a filtered sheet where hidden rows are not requested, the flag instead becomes
        // whether the evaluated cell's own row is marked.
        if (!includeHidden && f.sheet != null && f.sheet.isFiltered()) {
            includeHidden = isHiddenRow(f);
        }
        this.includeHidden = includeHidden;
    }

    /** Whether the row of the evaluated cell is hidden (a zero-height row: bit 5 of its record). */
    private static boolean isHiddenRow(EvalContext f) {
        CellRef row = f.sheet.getCells().getRowSet().getRow(f.row, false, false, false);
        return row != null && row.isMarked();
    }

    @Override
    protected boolean isExcluded(ChunkReader p) {
        // Records without bit 5 are never excluded.
        return RecordState.isBit5(p.getByte(0)) ? includeHidden : false;
    }

    @Override
    protected boolean isBlocked(ArrayValue2 h) {
        // The value is evaluated lazily, once, with the inherited context before its match is
        // read.
        if (!h.isEvaluated()) {
            h.evaluate(context);
        }
        return h.isMatched();
    }
}
