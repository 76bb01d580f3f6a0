package app.layout;

/**
 * Combines the match grids of a multi-criteria evaluation (PlanBuilder: one grid of TRUE/FALSE per
 * range/criteria pair, as COUNTIFS and SUMIFS build them) into one grid of TRUE/FALSE: with all set a
 * position holds when every criterion holds there (AND), otherwise when any does (OR).
 *
 * As the RowSource of a CompositeCursor (TileGrid2) it builds a position from the criteria applied to
 * it; the composite has to apply every criterion, absent cursors through their padding (CompositeCursor's
 * applyPaddings on), or the empty criteria are left out. As the BoundsProvider of a two-grid
 * CompositeNode (SpanFactory.combinePair) it settles a position as soon as one criterion decides it:
 * contains (first grid) or overlaps (second grid) answer true when their value settles the position,
 * getValue() is then the settled result, and getStart() is the result when neither did.
 */
class CombineOptions extends DrawingStateBase implements BoundsProvider, RowSource {

    /** AND (true) or OR (false). */
    private final boolean all;

    /** The result built since the last clear(). */
    private boolean result;

    /** How many criteria were applied since the last clear(). */
    private int applied;

    CombineOptions(EvalContext context, boolean all) {
        super(context);
        this.all = all;
        this.result = all;
        // the value a deciding criterion gives: FALSE for AND, TRUE for OR
        this.value = BooleanValue.valueOf(!all);
    }

    /** Whether a criterion value holds: a true (non-zero) value that is not an error. */
    private boolean holds(Operand criterion) {
        if (criterion == null) {
            return false;
        }
        Operand resolved = criterion.inverse(this.context);
        return !resolved.isModified() && resolved.isNonZero(this.context, false);
    }

    /** Whether a criterion with this outcome decides the position alone. */
    private boolean settles(boolean holds) {
        return this.all ? !holds : holds;
    }

    // ---- RowSource: CompositeCursor's per-position build ----

    @Override
    public void clear() {
        this.result = this.all;
        this.applied = 0;
    }

    /**
     * Adds the value of criterion slot at the position. Returns true when this value settled the
     * result (a failing criterion of an AND, a holding one of an OR).
     */
    @Override
    public boolean apply(int slot, Operand criterion) {
        boolean holds = holds(criterion);
        this.applied++;
        if (this.all) {
            this.result &= holds;
        } else {
            this.result |= holds;
        }
        return settles(holds);
    }

    @Override
    public Operand getCurrent() {
        return BooleanValue.valueOf(this.result);
    }

    /** The result with no criterion applied: the empty AND holds, the empty OR does not. */
    @Override
    public Operand getFallback() {
        return BooleanValue.valueOf(this.all);
    }

    /** The result built so far; with nothing applied, the fallback when create is set, else null. */
    @Override
    public Operand getOrCreate(boolean create) {
        if (this.applied > 0) {
            return getCurrent();
        }
        return create ? getFallback() : null;
    }

    /** Whether a criterion was applied since the last clear(). */
    @Override
    public boolean isReady() {
        return this.applied > 0;
    }

    // ---- BoundsProvider: CompositeNode's two-grid merge ----

    /** The first grid's criterion: true when it settles the position (getValue() is then the result). */
    @Override
    public boolean contains(Operand location) {
        return settles(holds(location));
    }

    /** The second grid's criterion, read when the first did not settle the position. */
    @Override
    public boolean overlaps(Operand other) {
        return settles(holds(other));
    }

    /** The result of a position no criterion settled: TRUE for AND, FALSE for OR. */
    @Override
    public Operand getStart() {
        return BooleanValue.valueOf(this.all);
    }

    /** No bounds: the combined grid keeps its terms' cells. */
    @Override
    public Operand getBound(boolean up) {
        return null;
    }

    @Override
    public ChartElement withParent(EvalContext parent) {
        return new CombineOptions(parent == null ? this.context : parent, this.all);
    }
}
