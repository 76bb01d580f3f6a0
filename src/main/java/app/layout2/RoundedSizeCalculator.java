/*
 * Averages values: the sum starts empty, empty inputs are not counted, and a non-empty sum is
 * divided by the count passed to finish.
 */
package app.layout2;

import app.core.NullableDouble;

final class RoundedSizeCalculator extends ChildAggregator
{
	@Override
	protected final int combineIndex(int level, CurrencyValue st)
	{
		// The result is never below 2; for example, a base result of 0 becomes 2.
		return Math.max(super.combineIndex(level, st), 2);
	}

	@Override
	protected final NullableDouble accumulate(NullableDouble current, double value)
	{
		return new NullableDouble(current.getRawValue() + value);
	}

	@Override
	protected final NullableDouble finish(NullableDouble val, int st)
	{
		// An empty sum stays empty and is never divided.
		return !val.hasValue() ? new NullableDouble() : new NullableDouble(val.getRawValue() / st);
	}

	@Override
	protected final boolean shouldCountEmpty()
	{
		return false;
	}

	@Override
	protected final NullableDouble initialValue()
	{
		return new NullableDouble();
	}
}
