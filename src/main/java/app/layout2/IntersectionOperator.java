/*
 * Subtracts right from left and keeps the larger decimal count: 1.5 minus 0.25 gives 1.25 with two
 * decimals.
 */
package app.layout2;

final class IntersectionOperator extends NumericOperatorFunction
{
    @Override
    final int measure()
    {
        return 4;
    }

    @Override
    protected final AbstractEncoding combine(CurrencyValue  left,  CurrencyValue  right)
    {
        int scaleDecimals = Math.max(left.getDecimals(), right.getDecimals());
        double difference = left.asDouble() - right.asDouble();
        return CurrencyValue.wrapPair(left, right, difference, scaleDecimals);
    }
}
