/*
 * A ChildAggregator that multiplies values: accumulate takes the first value as it is and
 * multiplies later ones in, so 2, 3 and 4 give 24; finish turns a still-empty result into 0.
 */
package app.layout2;

import app.core.NullableDouble;

final class NumericDefaults extends ChildAggregator
{
    @Override
    protected final NullableDouble accumulate(NullableDouble d, double o)
    {
        return d.hasValue() ? new NullableDouble(d.getValue() * o) : new NullableDouble(o);
    }

    @Override
    protected final NullableDouble finish(NullableDouble o, int d)
    {
        return o.hasValue() ? o : new NullableDouble(0.0);
    }

    @Override
    protected final AbstractEncoding emptyChild()
    {
        return new CurrencyValue(0.0);
    }

    @Override
    protected final NullableDouble initialValue()
    {
        return new NullableDouble();
    }
}
