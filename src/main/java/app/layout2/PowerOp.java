/*
 * Combines two currency values by raising the left to the power of the right. The result's
 * precision is the sum of both operands' decimal counts, so decimals 2 and 1 give precision 3.
 */
package app.layout2;

final class PowerOp extends NumericOperatorFunction {
    @Override
    final int measure() {
        return 2;
    }

    @Override
    protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right) {
        int precision = left.getDecimals() + right.getDecimals();
        return CurrencyValue.wrapPair(left, right, Math.pow(left.asDouble(), right.asDouble()), precision);
    }
}
