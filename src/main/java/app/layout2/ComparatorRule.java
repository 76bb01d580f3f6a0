/*
 * A numeric operator that combines two operands into a flag that is true when the left value, as a
 * double, is less than the right.
 */
package app.layout2;

final class ComparatorRule extends NumericOperatorFunction {

    @Override

    final int measure() {
        return 6;
    }

    @Override

    protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right) {

        return new OptimalWidthFlag(left.asDouble() < right.asDouble());
    }
}
