/*
 * A numeric operator with measure 7 whose result flags whether two currency values differ as
 * doubles.
 */
package app.layout2;

final class ChangeComparator extends NumericOperatorFunction
{
	@Override
	final int measure()
	{
		return 7;
	}

	@Override
	protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right)
	{
		return new OptimalWidthFlag(left.asDouble() != right.asDouble());
	}
}
