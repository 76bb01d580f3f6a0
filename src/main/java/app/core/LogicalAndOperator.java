package app.core;

/*
 * 두 값이 모두 0이 아니면 1을, 그렇지 않으면 0을 푸시합니다.
 * */
final class LogicalAndOperator extends OperatorFactory
{
	// region Fields
	public static LogicalAndOperator INSTANCE = new LogicalAndOperator();
	// endregion

	// region Public Methods
	@Override
	public final void apply(CharStringInterpreter context)
	{
		// Pops the top operand first. Both are popped even when one is zero, so the stack always
		// shrinks by one.
		FixedPoint d1 = context.popOperand();
		FixedPoint d2 = context.popOperand();
		context.pushOperand(d2.isNonZero() && d1.isNonZero() ? FixedPoint.ONE : FixedPoint.ZERO);
	}
	// endregion
}
