package app.layout;

/**
 * COUNT (all false) and COUNTA (all true) over the arguments, fed value by value as
 * AggregateFunctions.aggregate does. COUNTA counts every value that is not empty: numbers, texts,
 * booleans and errors. COUNT counts the numbers; a value given directly (not met in a range or
 * array walk) also counts when it is a boolean or a text that reads as a number. Errors never end
 * the count.
 */
class CountAccumulator implements Aggregator {
    private final boolean all;
    private double count;

    CountAccumulator(boolean all) {
        this.all = all;
    }

    @Override
    public Operand getDefault() {
        return new NumberValue2(this.count);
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

    /**
     * Counts value times (a run of equal cells). visited: the value comes from a range or array
     * walk. size() of the evaluated value: 1 number, 2 text, 3 boolean, 4 error; anything else is
     * empty and never counts.
     */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean visited, int times) {
        Operand item = value.inverse(context);
        boolean counts;
        switch (item.size()) {
            case 1:
                counts = true;
                break;
            case 2:
                counts = this.all || (!visited && item.getCoefficient(context, 7) != null);
                break;
            case 3:
                counts = this.all || !visited;
                break;
            case 4:
                counts = this.all;
                break;
            default:
                counts = false;
                break;
        }
        if (counts) {
            this.count += times;
        }
        return null;
    }
}
