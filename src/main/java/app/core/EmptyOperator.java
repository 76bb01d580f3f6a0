/*
 * Charstring operator singleton that pushes a zero fixed-point operand onto the interpreter's
 * operand stack.
 */
package app.core;

final class EmptyOperator extends OperatorFactory {
   public static EmptyOperator INSTANCE = new EmptyOperator();

   public final void apply(CharStringInterpreter interpreter) {
      FixedPoint operand = FixedPoint.ZERO;
      interpreter.pushOperand(operand);
   }
}
