/*
 * Evaluates a rule made of child evaluators and feeds their results, in order, to the subclass's
 * combine. Subclasses set the allowed child count and the early-exit behaviour through
 * allowsContinue and stopOnError.
 */
package app.layout2;

abstract class CompositeRule implements Evaluator2 {
   private ItemList5 children = new ItemList5();

   protected abstract AbstractEncoding combine(ItemList14 results);

   protected abstract int getMaxCount();

   protected abstract int getMinCount();

   boolean allowsContinue() {
      return false;
   }

   boolean isSkipping() {
      return false;
   }

   protected abstract boolean stopOnError();

   @Override
   public final AbstractEncoding evaluate(ObjectStack2 stack) {
      // If the child count is outside the inclusive range from getMinCount to getMaxCount, the
      // result is a syntax error and no child runs.
      if (this.children.getCount() >= this.getMinCount() && this.children.getCount() <= this.getMaxCount()) {
         ItemList14 results = new ItemList14();

         for (Evaluator2 child : this.children) {
            AbstractEncoding value = child.evaluate((ObjectStack2)null);
            // The special check runs first. With allowsContinue left false, any special value ends
            // the loop and is returned as it is.
            if (value.isSpecial() && !this.allowsContinue()) {
               return value;
            }

            // A kind-5 value becomes an undefined-bookmark error built from its text, unless
            // stopOnError returns true.
            if (value.kind() == 5 && !this.stopOnError()) {
               return FieldError.undefinedBookmark(value.asText());
            }

            results.add(value);
         }

         return this.combine(results);
      } else {
         return FieldError.syntaxError();
      }
   }

   final ItemList5 getChildren() {
      return this.children;
   }

   protected CompositeRule() {
   }
}
