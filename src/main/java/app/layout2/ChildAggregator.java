package app.layout2;

import app.core.NumberHolder;

/**
 * Base class for functions that fold any number of arguments into one currency value. Subclasses
 * override the hooks at the bottom to supply the start value, the arithmetic, the final step and
 * the handling of empty arguments.
 */
abstract class ChildAggregator extends CompositeRule
{
    @Override
    protected final SequenceTail evaluate(final RuleList args) {
        NumberHolder total = this.initialValue();
        int format = 0;
        int count = 0;
        // Type-8 entries are swapped for replacementValue() and then pass through the same checks
        // as any other entry.
        for (SequenceTail sequenceTail : args) {
            if (sequenceTail.getType() == 8) {
                sequenceTail = this.replacementValue();
            }
            if (sequenceTail.getType() == 0) {
                // Type-0 entries are skipped unless countsEmpty() is true. When they are kept,
                // they add to count but not to the total.
                if (!this.countsEmpty()) {
                    continue;
                }
                ++count;
            }
            else {
                ++count;
                if (!(sequenceTail instanceof CurrencyValue)) {
                    // One argument that is not a CurrencyValue aborts the whole evaluation with a
                    // value error.
                    return FieldError.createValueError();
                }
                format = this.combineFormat(format, (CurrencyValue)sequenceTail);
                total = this.accumulate(total, sequenceTail.toDouble());
            }
        }
        // finish() receives the running total and the count of entries kept. If it yields no
        // value, the result is the empty value.
        final NumberHolder result = this.finish(total, count);
        if (result.hasValue()) {
            return CurrencyValue.create(args, result.getValue(), format);
        }
        return EmptySingleton.INSTANCE;
    }
    
    @Override
    protected final int getMinArgCount() {
        return 1;
    }
    
    @Override
    final boolean isAggregate() {
        return true;
    }
    
    @Override
    protected final boolean acceptsArrays() {
        return true;
    }
    
    @Override
    protected final int getMaxArgCount() {
        return Integer.MAX_VALUE;
    }
    
    /**
     * Keeps the highest format code seen, starting from 0.
     */
    protected int combineFormat(final int format, final CurrencyValue currencyValue) {
        return Math.max(format, currencyValue.getFormat());
    }
    
    /**
     * The base version ignores the value, so without an override the total stays at the initial 0.
     */
    protected NumberHolder accumulate(final NumberHolder numberHolder, final double value) {
        return numberHolder;
    }
    
    protected NumberHolder finish(final NumberHolder numberHolder, final int count) {
        return numberHolder;
    }
    
    protected boolean countsEmpty() {
        return true;
    }
    
    protected SequenceTail replacementValue() {
        return EmptySingleton.INSTANCE;
    }
    
    protected NumberHolder initialValue() {
        return new NumberHolder(0.0);
    }
}
