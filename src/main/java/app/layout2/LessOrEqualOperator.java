package app.layout2;

/**
 * The "<=" operator of a formula field: compares both operands as doubles, so a NaN on either
 * side yields false.
 */
final class LessOrEqualOperator extends NumericOperatorFunction {
   @Override
   protected final AbstractEncoding combine(CurrencyValue left, CurrencyValue right) {
      return new OptimalWidthFlag(left.asDouble() <= right.asDouble());
   }

   @Override
   final int measure() {
      return 6;
   }
}
