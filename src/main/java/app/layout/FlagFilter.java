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
        // With useFirst, the value is evaluated if needed. Filtered values are always blocked;
        // hidden ones only when allowHidden is set. Without useFirst, only hidden values are
        // blocked, and the value is evaluated only when allowHidden is set.
        if (this.useFirst) {
            if (!value.isEvaluated()) {
                value.evaluate(this.context);
            }
            if (value.isFiltered()) {
                return true;
            }
            if (!this.allowHidden || !value.isHidden()) {
                return false;
            }
            return true;
        } else if (!this.allowHidden) {
            return false;
        } else {
            if (!value.isEvaluated()) {
                value.evaluate(this.context);
            }
            return value.isHidden();
        }
    }

    @Override
    protected boolean isExcluded(ChunkReader reader) {
        // Excludes only when checkText is set and the first argument is text.
        return this.checkText && RecordState.isText(reader.getArgument(0));
    }
}
