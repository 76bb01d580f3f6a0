package app.layout2;

/**
 * The ">" operator of a formula field: true when left is strictly greater than right, compared
 * as doubles, so a NaN on either side yields false.
 */
final class GreaterThanOperator extends NumericOperatorFunction {
   @Override
   protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right) {
      return new OptimalWidthFlag(left.asDouble() > right.asDouble());
   }

   @Override
   final int measure() {
      return 6;
   }
}
