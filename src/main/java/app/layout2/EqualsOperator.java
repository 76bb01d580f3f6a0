/*
 * Compares two currency operands as doubles and wraps the equality result in an OptimalWidthFlag;
 * measure reports 7.
 */
package app.layout2;

final class EqualsOperator extends NumericOperatorFunction
{
	@Override
	final int measure() { return 7; }

	@Override
	protected final AbstractEncoding combine(CurrencyValue operandLeft, CurrencyValue operandRight)
	{
		boolean isEqual = (operandLeft.asDouble() == operandRight.asDouble());
		return new OptimalWidthFlag(isEqual);
	}		
}
