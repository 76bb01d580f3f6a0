package app.layout;

/**
 * Worksheet functions of the core group (IF, ROW, COLUMN ...): each takes the unevaluated
 * arguments of the call and evaluates what it needs; a result may be an argument itself (a
 * reference or an expression), which the caller resolves.
 */
final class CoreFunctions {

    private CoreFunctions() {
    }

    /**
     * IF(condition, then, else): the condition is evaluated to a value; an error is the result,
     * a value without a boolean meaning gives #VALUE. The chosen branch is returned as it is (a
     * reference stays a reference); without that branch the result is the condition's boolean.
     */
    static Operand evaluateIf(Operand[] args, EvalContext ctx) {
        Operand condition = args[0].evaluateValue(ctx);
        if (condition.isError()) {
            return condition;
        }
        BooleanValue test = condition.getEntry(ctx);
        if (test == null) {
            return ErrorValue.VALUE;
        }
        int branch = test.booleanValue() ? 1 : 2;
        if (args.length > branch) {
            return args[branch];
        }
        return test;
    }

    /**
     * HYPERLINK(link_location, [friendly_name]): the value the cell shows, the friendly name when
     * it is given (and not left out), else the link location, each evaluated to one value; an
     * error is the result. Following the link is the viewer's business, not the formula's.
     */
    static Operand hyperlink(Operand[] args, EvalContext ctx) {
        Operand shown = args.length > 1 && args[1] != EmptyValue.MISSING ? args[1] : args[0];
        return shown.evaluateValue(ctx);
    }

    /**
     * ROW (row true) or COLUMN: the 1-based row or column of the reference's first cell; without
     * an argument, of the cell the formula is in. An argument that is no reference gives its error
     * or #VALUE.
     */
    static Operand rowOrColumn(Operand[] args, EvalContext ctx, boolean row) {
        if (args == null || args.length == 0 || args[0].isMissing()) {
            return ArgumentHelper.numberOfInt((row ? ctx.row : ctx.column) + 1);
        }
        Operand ref = ArgumentHelper.toReference(args[0], ctx);
        if (ref.isError()) {
            return ref;
        }
        Reference bounds = ((RangeValue) ref).getBounds();
        return ArgumentHelper.numberOfInt((row ? bounds.getRow() : bounds.getColumn()) + 1);
    }
}
