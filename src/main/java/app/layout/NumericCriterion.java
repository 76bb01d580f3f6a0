/*
 * Compares numbers against a fixed threshold for a criteria condition, turns each comparison into
 * -1, 0 or 1, and lets matchesInt decide whether that sign satisfies the operator. A threshold
 * that MathUtil counts as near zero is stored as 0.0 and sets option bit 8, after which
 * comparisons test only the sign of the value. Non-numeric value types in matchesValue and
 * non-finite operands in matchesBlank match exactly when isNotEqualOp holds.
 */
package app.layout;

import app.core.MathUtil;

class NumericCriterion extends CriteriaCondition {
   protected final double threshold;

   /** The option bits the criterion was made with (0x10: type coercion is on). */
   protected final int flags;

   /**
    * A near-zero value is snapped to 0.0 and gives options 8; any other value gives options 0 and
    * keeps its threshold.
    */
   NumericCriterion(byte operator, double value) {
      super(operator, MathUtil.isNearZero(value)?8:0);
      this.threshold = MathUtil.isNearZero(value)?0.0D:value;
      this.flags = 0;
   }

   /**
    * Extra flag bits are ORed into the options; flags 16 with a near-zero value give options 24.
    */
   protected NumericCriterion(byte operator, double value, int flags) {
      super(operator, MathUtil.isNearZero(value)?8 | flags:flags);
      this.threshold = MathUtil.isNearZero(value)?0.0D:value;
      this.flags = flags;
   }

   /**
    * Copies threshold and flags under a new operator; withOperator relies on it.
    */
   protected NumericCriterion(byte operator, NumericCriterion source) {
      super(operator, source);
      this.threshold = source.threshold;
      this.flags = source.flags;
   }

   /**
    * Values equal within MathUtil's tolerance give 0, otherwise the sign of first minus second; 3
    * and 2 give 1.
    */
   static int compareDoubles(double first, double second) {
      return MathUtil.areEqual(first, second)?0:(first > second?1:-1);
   }

   public int compareValue(double value) {
      if(this.isNegated()) {
         // With bit 8 set, this is a sign test. Near-zero values count as zero, as in rankOf.
         return MathUtil.isNearZero(value)?0:(value > 0.0D?1:-1);
      } else {
         return MathUtil.areEqual(value, this.threshold)?0:(value > this.threshold?1:-1);
      }
   }

   boolean isNegated() {
      return (this.options & 8) != 0;
   }

   /** Whether the fixed number is (near) zero, which makes the comparison a sign test. */
   boolean isZero() {
      return this.isNegated();
   }

   /** Whether the sign of a comparison result satisfies the operator. */
   boolean matchesResult(int result) {
      return this.matchesInt(result);
   }

   public double getThreshold() {
      return this.threshold;
   }

   @Override
   public int getKind() {
      return 1;
   }

   /**
    * A near-zero right side turns the comparison into a test of the left side's sign, like
    * rankOf's sign test.
    */
   @Override
   public int compareValues(Operand left, Operand right) {
      double leftValue = ((NumberValue2)left).doubleValue();
      double rightValue = ((NumberValue2)right).doubleValue();
      return MathUtil.isNearZero(rightValue)?(MathUtil.isNearZero(leftValue)?0:(leftValue > 0.0D?1:-1)):(MathUtil.areEqual(leftValue, rightValue)?0:(leftValue > rightValue?1:-1));
   }

   @Override
   CriteriaCondition withOperator(byte operator) {
      return new NumericCriterion(operator, this);
   }

   @Override
   public boolean matchesValue(int type, Object value) {
      // Type 1 carries a Double and type 6 an Integer, which is widened to double; any other type
      // matches only under a not-equal operator.
      double number;
      if(type == 1) {
         number = ((Double)value).doubleValue();
      } else {
         if(type != 6) {
            return this.isNotEqualOp();
         }

         number = (double)((Integer)value).intValue();
      }

      return this.acceptsNumber(number);
   }

   @Override
   public boolean matchesBlank(Operand value) {
      return value.isFinite()?this.matchesOperand(value):this.isNotEqualOp();
   }

   @Override
   public Operand getOperandValue() {
      // With bit 8 set the operand is the shared zero, otherwise a new NumberValue2 holding the
      // threshold.
      return (Operand)(this.isNegated()?NumberValue2.ZERO:new NumberValue2(this.threshold));
   }

   @Override
   public boolean matchesOperand(Operand value) {
      return this.matchesInt(this.rankOf(value));
   }

   @Override
   public int rankOf(Operand value) {
      double number = ((NumberValue2)value).doubleValue();
      if(this.isNegated()) {
         return MathUtil.isNearZero(number)?0:(number > 0.0D?1:-1);
      } else {
         return MathUtil.areEqual(number, this.threshold)?0:(number > this.threshold?1:-1);
      }
   }

   @Override
   public boolean isNotEqualOrAll() {
      return false;
   }

   @Override
   public boolean isNotAllOrEqual() {
      return false;
   }

   @Override
   public double[] getNumbers() {
      // Only an equal operator exposes its threshold here and only a not-equal one in
      // getAltNumbers; otherwise both return null.
      return this.isEqualOp()?new double[]{this.threshold}:null;
   }

   @Override
   public double[] getAltNumbers() {
      return this.isNotEqualOp()?new double[]{this.threshold}:null;
   }

   public boolean acceptsNumber(double value) {
      return this.matchesInt(this.compareValue(value));
   }
}
