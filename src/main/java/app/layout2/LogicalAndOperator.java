/*
 * Combines exactly two evaluated arguments, as fixed by the equal min and max counts, into a
 * boolean result that is true only when both are true; stopOnError returns false.
 */
package app.layout2;

final class LogicalAndOperator extends CompositeRule {
   @Override
   protected final AbstractEncoding combine(ItemList14 args) {
      return new OptimalWidthFlag(args.get(0).asBoolean() && args.get(1).asBoolean());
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
