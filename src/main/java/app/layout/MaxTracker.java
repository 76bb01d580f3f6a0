/*
 * Tracks the largest value observed, where zero observations and count observations both count as
 * 0. Until something is observed, getValue reports zero. Every observe method returns false.
 */
package app.layout;

class MaxTracker extends ValueTracker {
   private double max;
   private boolean hasValue = false;

   public MaxTracker(boolean firstFlag, boolean lastFlag) {
      super(firstFlag, false, lastFlag);
   }

   @Override
   public Operand getValue() {
      return this.hasValue ? new NumberValue2(this.max) : NumberValue2.ZERO;
   }

   @Override
   protected Operand accumulate(double value, int index) {
      return this.observe(value, false);
   }

   @Override
   protected Operand observe(double value, boolean flag) {
      if (this.hasValue) {
         if (value > this.max) {
            this.max = value;
         }
      } else {
         this.hasValue = true;
         this.max = value;
      }

      return BooleanValue.FALSE_INSTANCE;
   }

   @Override
   protected Operand observeCount(int index) {
      return this.observeZero();
   }

   @Override
   protected boolean isZeroOrBelow() {
      // True only after a value was seen and the maximum is at least zero.
      return this.hasValue && this.max >= 0.0;
   }

   /**
    * Records a 0, raising a negative maximum to 0, or starting the maximum at 0 when nothing was
    * observed yet.
    */
   @Override
   protected Operand observeZero() {
      if (this.hasValue) {
         if (this.max < 0.0) {
            this.max = 0.0;
         }
      } else {
         this.hasValue = true;
         this.max = 0.0;
      }

      return BooleanValue.FALSE_INSTANCE;
   }
}
