package app.layout;

/**
 * AND (isAnd true) and OR (isAnd false) over the arguments. Numbers count as true when not 0 and
 * booleans as themselves, wherever they come from; texts met in a range or array walk are
 * skipped, and a text given directly counts only when it reads TRUE or FALSE (any case), other
 * texts giving VALUE. An error ends the evaluation and is the result; with no logical value at all
 * the result is VALUE.
 */
class LogicalAccumulator implements Aggregator {
    private final boolean isAnd;
    private boolean hasValue;
    private boolean result;

    LogicalAccumulator(boolean isAnd) {
        this.isAnd = isAnd;
        this.result = isAnd;
    }

    @Override
    public Operand getDefault() {
        return this.hasValue ? BooleanValue.valueOf(this.result) : ErrorValue.VALUE;
    }

    /** Values are taken cell by cell once they are closed (final), as SumAggregator takes them. */
    @Override
    public boolean matches(Operand value, boolean strict) {
        return value.isClosed();
    }

    @Override
    public Operand apply(Operand value, EvalContext context, boolean visited) {
        return combine(value, context, visited, 1);
    }

    /** size() of the evaluated value: 1 number, 2 text, 3 boolean, 4 error; others are empty. */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean visited, int times) {
        Operand item = value.inverse(context);
        switch (item.size()) {
            case 1:
                add(((NumberValue2) item).doubleValue() != 0);
                return null;
            case 2: {
                if (visited) {
                    return null;
                }
                Object text = item.getValue();
                if ("TRUE".equalsIgnoreCase(String.valueOf(text))) {
                    add(true);
                    return null;
                }
                if ("FALSE".equalsIgnoreCase(String.valueOf(text))) {
                    add(false);
                    return null;
                }
                return ErrorValue.VALUE;
            }
            case 3:
                add(((BooleanValue) item).booleanValue());
                return null;
            case 4:
                return item;
            default:
                return null;
        }
    }

    private void add(boolean value) {
        this.hasValue = true;
        this.result = this.isAnd ? this.result && value : this.result || value;
    }
}
