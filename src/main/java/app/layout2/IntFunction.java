package app.layout2;

/**
 * The INT function of a formula field: the digits left of the decimal point of its one argument
 * (the fraction is cut off, so -2.5 gives -2).
 */
final class IntFunction extends CompositeRule {
   @Override
   protected final AbstractEncoding combine(ItemList14 args) {
      double value = args.get(0).asDouble();
      double whole = value < 0 ? Math.ceil(value) : Math.floor(value);
      return CurrencyValue.wrapWithDecimals(args.get(0), whole, 0);
   }

   @Override
   protected final int getMinCount() {
      return 1;
   }

   @Override
   protected final boolean stopOnError() {
      return false;
   }

   @Override
   protected final int getMaxCount() {
      return 1;
   }
}
