/*
 * Folds a list of argument values into one number, leaving the start value, the per-item step and
 * the final step to overridable hooks. combine walks the arguments in order and counts them. For
 * currency values it keeps the highest decimal count and feeds each value to accumulate. It builds
 * a currency value from the finished number, or returns the empty singleton when finish yields no
 * value. Any other non-empty argument stops the walk with a syntax error.
 */
package app.layout2;

import app.core.NullableDouble;

abstract class ChildAggregator extends CompositeRule
{
    @Override
    protected final AbstractEncoding combine(final ItemList14 args) {
        NullableDouble total = this.initialValue();
        int format = 0;
        int count = 0;
        // Type-8 entries are swapped for emptyChild() and then pass through the same checks
        // as any other entry.
        for (AbstractEncoding sequenceTail : args) {
            if (sequenceTail.kind() == 8) {
                sequenceTail = this.emptyChild();
            }
            if (sequenceTail.kind() == 0) {
                // Type-0 entries are skipped unless shouldCountEmpty() is true. When they are kept,
                // they add to count but not to the total.
                if (!this.shouldCountEmpty()) {
                    continue;
                }
                ++count;
            }
            else {
                ++count;
                if (!(sequenceTail instanceof CurrencyValue)) {
                    return FieldError.syntaxError();
                }
                // With the default combineIndex the result keeps the most decimals seen: arguments
                // with 2 and 0 decimals give format 2.
                format = this.combineIndex(format, (CurrencyValue)sequenceTail);
                total = this.accumulate(total, sequenceTail.asDouble());
            }
        }
        // count includes any kept empty entries, so a finish override can divide by it. With the
        // default hooks the running value is never changed, so the result is the initial 0.0.
        final NullableDouble result = this.finish(total, count);
        if (result.hasValue()) {
            return CurrencyValue.ofList(args, result.getValue(), format);
        }
        return EmptySingleton.INSTANCE;
    }
    
    @Override
    protected final int getMinCount() {
        return 1;
    }
    
    final boolean isAggregate() {
        return true;
    }
    
    protected final boolean acceptsArrays() {
        return true;
    }
    
    @Override
    protected final int getMaxCount() {
        return Integer.MAX_VALUE;
    }

    /** A kind-5 argument ends the evaluation with an undefined-bookmark error. */
    @Override
    protected boolean stopOnError() {
        return false;
    }
    
    protected int combineIndex(final int format, final CurrencyValue currencyValue) {
        return Math.max(format, currencyValue.getDecimals());
    }
    
    protected NullableDouble accumulate(final NullableDouble numberHolder, final double value) {
        return numberHolder;
    }
    
    protected NullableDouble finish(final NullableDouble numberHolder, final int count) {
        return numberHolder;
    }
    
    protected boolean shouldCountEmpty() {
        return true;
    }
    
    protected AbstractEncoding emptyChild() {
        return EmptySingleton.INSTANCE;
    }
    
    protected NullableDouble initialValue() {
        return new NullableDouble(0.0);
    }
}
