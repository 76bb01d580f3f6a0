package app.layout;

/**
 * The arguments of one function call as the array evaluation has them: each argument either
 * evaluated to a grid (set) or passed on as an expression (setExpression). result() builds the
 * element-by-element evaluation of the call over the non-scalar arguments, as the one- and
 * two-argument paths of ArrayReference do; when it cannot, the caller falls back to evaluating
 * the call on the expressions().
 */
class EvaluatedArgs {
    private final ArrayReference call;
    private final EvalContext context;
    /** The evaluated argument grids; null for an argument passed as an expression. */
    private final Grid[] grids;
    /**
     * The argument expressions: the value of a scalar grid, the given expression, or the call's
     * own argument for an argument that is an array or not set.
     */
    private final Operand[] expressions;

    EvaluatedArgs(ArrayReference call, EvalContext context) {
        this.call = call;
        this.context = context;
        Operand[] args = call.getArgs();
        this.grids = new Grid[args.length];
        this.expressions = new Operand[args.length];
        System.arraycopy(args, 0, this.expressions, 0, args.length);
    }

    /** Sets argument index to its evaluated grid; a scalar grid also gives the expression. */
    void set(int index, Grid grid) {
        this.grids[index] = grid;
        this.expressions[index] = grid.isLinear() ? grid.valueAt(0, 0) : this.call.getArgs()[index];
    }

    /** Passes argument index on unevaluated. */
    void setExpression(int index, Operand expression) {
        this.grids[index] = null;
        this.expressions[index] = expression;
    }

    Operand[] expressions() {
        return this.expressions;
    }

    /**
     * The evaluation over the array arguments: with one array argument a view over it that fills
     * that argument's slot per element, with two the two cursors combined element by element.
     * Null when no argument is an array (the call is then evaluated on its expressions) or when
     * more than two are.
     */
    Grid result() {
        int first = -1;
        int second = -1;
        for (int i = 0; i < this.grids.length; i++) {
            Grid grid = this.grids[i];
            if (grid == null || grid.isLinear()) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else if (second < 0) {
                second = i;
            } else {
                return null;
            }
        }
        if (first < 0) {
            return null;
        }
        EvalContext cmp = this.context;
        Operand[] partial = new Operand[this.expressions.length];
        System.arraycopy(this.expressions, 0, partial, 0, partial.length);
        partial[first] = null;
        if (second < 0) {
            return new OffsetView(this.grids[first],
                    new IndexedArrayValue(cmp, this.call, partial, cmp.row, cmp.column, first), cmp);
        }
        partial[second] = null;
        return SpanFactory.concatenate(this.grids[first], this.grids[second], cmp,
                new PairedArrayValue(cmp, this.call, partial, cmp.row, cmp.column, first, second));
    }
}
