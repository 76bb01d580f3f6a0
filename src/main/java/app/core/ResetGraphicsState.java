/*
 * Operator that discards the top operand, then pops a count and removes that many further
 * operands.
 */
package app.core;

final class ResetGraphicsState extends OperatorFactory {
   public static ResetGraphicsState INSTANCE = new ResetGraphicsState();

   public final void apply(CharStringInterpreter interpreter) {
      interpreter.popOperand();
      FixedPoint operand = interpreter.popOperand();
      int count = operand.getInteger();
      interpreter.popOperands(count);
   }
}
