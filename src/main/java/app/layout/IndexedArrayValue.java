/*
 * Binds one argument slot of an ArrayReference. transform and transformSimple place a new operand
 * in that slot and either re-evaluate the function in place or build a new ArrayReference over a
 * copied array when the arguments are shared. withParent clones the binding for another context,
 * and detachFrom rebuilds every other slot from the originals.
 */
package app.layout;

class IndexedArrayValue extends BaseRenderer implements ImageFilter {
   private final int index;

   public IndexedArrayValue(EvalContext context, ArrayReference function, Operand[] args, int argStart, int argEnd, int index) {
      super(context, function, args, argStart, argEnd);
      this.index = index;
   }

   @Override
   public Operand transform(Operand value, boolean force) {
      Operand[] args = this.args;
      int index = this.index;
      // The value goes into the live argument array before any check, so even the paths that
      // return null or a copy leave it there.
      args[index] = value;
      if (force) {
         // Under force, a true flag check returns null without re-evaluating.
         if (this.function.checkFlag(this.context, true)) {
            return null;
         }
      } else if (this.shared && this.function.checkFlag(this.context, true)) {
         int length = args.length;
         Operand[] copy = new Operand[length];
         System.arraycopy(args, 0, copy, 0, length);
         return new ArrayReference(this.function.getMode(), this.function.getFunc(), copy);
      }

      // The cache is cleared before multiply so the result reflects the replaced argument.
      this.function.clearCache();
      return this.function.multiply(this.context);
   }

   @Override
   public Operand transformSimple(Operand value) {
      // Shared arguments are copied so the original array is untouched; otherwise the slot is
      // overwritten in place and the same function is returned after its cache is cleared.
      if (this.shared) {
         Operand[] args = this.args;
         int length = args.length;
         Operand[] copy = new Operand[length];
         // With a single argument the index can only be 0, so the copy would be overwritten
         // anyway.
         if (length > 1) {
            System.arraycopy(args, 0, copy, 0, length);
         }

         copy[this.index] = value;
         return new ArrayReference(this.function.getMode(), this.function.getFunc(), copy);
      } else {
         this.args[this.index] = value;
         this.function.clearCache();
         return this.function;
      }
   }

   @Override
   public ChartElement withParent(EvalContext context) {
      int length = this.originals.length;
      Operand[] copy = new Operand[length];
      // Copies as many arguments as there are originals; a null context keeps this binding's
      // current one.
      System.arraycopy(this.args, 0, copy, 0, length);
      return new IndexedArrayValue(context == null ? this.context : context, this.function, copy, this.argStart, this.argEnd, this.index);
   }

   @Override
   public void detachFrom(EvalContext context) {
      super.detachFrom(context);
      // Every slot except the bound index is rebuilt from its original's inverse; null originals
      // are skipped, and a single-argument call is left alone.
      if (this.args.length > 1) {
         for(int position = 0; position < this.originals.length; ++position) {
            if (position != this.index && this.originals[position] != null) {
               this.args[position] = this.originals[position].inverse(context);
            }
         }
      }

   }
}
