package app.layout;

/**
 * The aggregate worksheet functions (SUM, COUNT, MIN, MAX, AVERAGE, VAR, PRODUCT, MODE ...): the
 * arguments are fed, value by value, to the function's Aggregator, which keeps the running
 * result.
 */
final class AggregateFunctions {

    private AggregateFunctions() {
    }

    /**
     * Feeds the arguments to agg and gives its result. A reference or array argument is walked
     * cell by cell (its values are "visited": the aggregator skips the texts and booleans that a
     * range holds); an argument given directly is applied as one value, so that a boolean or a
     * number written as text counts. The first error or stop signal an aggregator returns ends
     * the aggregation and is the result. options: further option bits of the call (none are
     * defined; the callers pass 0).
     */
    static Operand aggregate(Aggregator agg, Operand[] args, EvalContext ctx, int options) {
        if (args != null) {
            for (Operand arg : args) {
                Operand signal;
                if (arg.isScalar()) {
                    signal = agg.apply(arg, ctx, false);
                } else {
                    Grid values = arg.getFactor(ctx, 64);
                    signal = SpanFactory.findMatchingElement(values, agg, ctx, true, true);
                    values.setFlag(true);
                }
                if (signal != null && signal.isModified()) {
                    return signal;
                }
            }
        }
        return agg.getDefault();
    }
}
