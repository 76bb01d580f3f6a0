package app.layout2;

/**
 * The ABS function of a formula field: the absolute value of its one argument.
 */
final class AbsValueFunction extends CompositeRule {
   @Override
   protected final AbstractEncoding combine(ItemList14 args) {
      return CurrencyValue.wrap(args.get(0), Math.abs(args.get(0).asDouble()));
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
