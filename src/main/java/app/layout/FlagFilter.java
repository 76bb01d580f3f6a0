package app.layout;

class FlagFilter extends AbstractChecker {
    private final boolean allowHidden;
    private final boolean checkText;
    private final boolean useFirst;

    FlagFilter(EvalContext context, Aggregator combiner, boolean checkText, boolean useFirst, boolean allowHidden) {
        super(context, combiner);
        this.checkText = checkText;
        this.useFirst = useFirst;
        this.allowHidden = allowHidden;
    }

    @Override
    protected boolean isBlocked(ArrayValue2 value) {
        // With useFirst (AGGREGATE options 0-3: ignore nested SUBTOTAL/AGGREGATE), the value is
        // evaluated if needed; a nested SUBTOTAL is always blocked, an error result only when
        // allowHidden (the ignore-error-values options) is set. Without useFirst, only error
        // results are blocked, and the value is evaluated only when allowHidden is set.
        if (this.useFirst) {
            if (!value.isEvaluated()) {
                value.evaluate(this.context);
            }
            if (value.isMatched()) {
                return true;
            }
            if (!this.allowHidden || !value.isError()) {
                return false;
            }
            return true;
        } else if (!this.allowHidden) {
            return false;
        } else {
            if (!value.isEvaluated()) {
                value.evaluate(this.context);
            }
            return value.isError();
        }
    }

    @Override
    protected boolean isExcluded(ChunkReader reader) {
        // Excludes only when checkText is set and the row is hidden (bit 5 of its record, as
        // OptionalVisibility reads it): AGGREGATE's ignore-hidden-rows options.
        return this.checkText && RecordState.isBit5(reader.getByte(0));
    }
}
