/*
 * Rolls the top operands of the charstring interpreter's stack: it pops a shift and a count, pops
 * that many operands, and pushes them back rotated by the shift.
 */
package app.core;

final class RollOperator extends OperatorFactory {
   public static RollOperator INSTANCE = new RollOperator();

   @Override
   public final void apply(CharStringInterpreter interpreter) {
      int shift = interpreter.popOperand().getInteger();
      int count = interpreter.popOperand().getInteger();
      // When the count is negative or larger than the stack, only the two popped arguments are
      // lost; a count of zero pops and pushes nothing.
      if(count >= 0 && count <= interpreter.getOperandCount()) {
         FixedPoint[] operands = new FixedPoint[count];

         int position;
         for(position = 0; position < count; ++position) {
            operands[position] = interpreter.popOperand();
         }

         // Example: stack a b c with count 3 and shift 1 fills operands with c b a, and positions
         // 3, 2, 1 pick c, a, b, leaving c a b.
         position = count - 1 + shift;

         for(int pushed = 0; pushed < count; --position) {
            interpreter.pushOperand(operands[Math.floorMod(position, count)]);
            ++pushed;
         }
      }

   }
}
