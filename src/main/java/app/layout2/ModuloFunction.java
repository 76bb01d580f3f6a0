/*
 * Formula function that takes exactly two arguments and returns the remainder of the first divided
 * by the second, or a zero-divide error when the second is 0.
 */
package app.layout2;

import app.core.Casts;

final class ModuloFunction extends CompositeRule {
   @Override
   protected final AbstractEncoding combine(ItemList14 args) {
      double left = args.get(0).asDouble();
      double right = args.get(1).asDouble();
      if (right == 0.0) {
         return new FieldError("!Zero Divide");
      } else {
         CurrencyValue c1 = Casts.tryCast(args.get(0), CurrencyValue.class);
         CurrencyValue c2 = Casts.tryCast(args.get(1), CurrencyValue.class);
         // The result keeps the larger decimal count of any currency argument, with other
         // arguments counting as 0; e.g. 2 and 4 decimals give 4.
         int digits = Math.max(c1 != null ? c1.getDecimals() : 0, c2 != null ? c2.getDecimals() : 0);
         return CurrencyValue.wrapPair(args.get(0), args.get(1), left % right, digits);
      }
   }

   @Override
   protected final int getMinCount() {
      return 2;
   }

   @Override
   protected final boolean stopOnError() {
      return false;
   }

   @Override
   protected final int getMaxCount() {
      return 2;
   }
}
