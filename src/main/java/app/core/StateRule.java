/*
 * Acts as a shared charstring operator that replaces the top two operands with their logical OR.
 */
package app.core;

final class StateRule extends OperatorFactory {
	public static StateRule INSTANCE = new StateRule();

	@Override
	public final void apply(CharStringInterpreter interpreter) {
		final FixedPoint n = interpreter.popOperand();
		final FixedPoint n2 = interpreter.popOperand();
		// Both operands are popped before testing, so the stack always shrinks by one, for example
		// 0 and 5 leave ONE.
		final FixedPoint value = n2.isNonZero() || n.isNonZero() ? FixedPoint.ONE
				: FixedPoint.ZERO;
		interpreter.pushOperand(value);
	}
}
