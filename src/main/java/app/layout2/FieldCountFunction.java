package app.layout2;

import app.core.NullableDouble;

/**
 * The COUNT function of a formula field: how many arguments (list items) it is given, as a whole
 * number.
 */
final class FieldCountFunction extends ChildAggregator
{
	@Override
	protected final int combineIndex(int format, CurrencyValue value)
	{
		return 0;
	}

	@Override
	protected final NullableDouble finish(NullableDouble total, int count)
	{
		return new NullableDouble(count);
	}
}
