/*
 * Numeric operator that multiplies two currency values as doubles and wraps the product together
 * with both operands. The result keeps the larger decimal count of the two.
 */
package app.layout2;

final class FrameCombiner extends NumericOperatorFunction
{
    final @Override int measure() {
        return 3;
    }
    
    @Override
    protected final AbstractEncoding combine(final CurrencyValue leftOperand, final CurrencyValue rightOperand) {
        // Example: operands with 2 and 4 decimals give a product carrying 4 decimals.
        final int decimals = Math.max(leftOperand.getDecimals(), rightOperand.getDecimals());
        return CurrencyValue.wrapPair(leftOperand, rightOperand, leftOperand.asDouble() * rightOperand.asDouble(), decimals);
    }
}
