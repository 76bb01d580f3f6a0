/*
 * Accumulates by adding each value to the accumulator's raw value and returning the sum as a new
 * NullableDouble.
 */
package app.layout2;

import app.core.NullableDouble;

final class OffsetScale extends ChildAggregator {
    @Override
    protected final NullableDouble accumulate(NullableDouble acc, double value) {
        return new NullableDouble(acc.getRawValue() + value);
    }
}
