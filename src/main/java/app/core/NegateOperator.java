package app.core;

/*
 * 피연산자의 부호를 반전합니다.
 * */
final class NegateOperator extends OperatorFactory
{
	// region Fields
	public static NegateOperator INSTANCE = new NegateOperator();
	// endregion

	// region Public Methods
	@Override
	public final void apply(CharStringInterpreter context) 
	{
		FixedPoint d = context.popOperand();
		// Negates the raw fixed-point value directly, so no rounding is involved.
		context.pushOperand(FixedPoint.fromRaw(-d.getRaw()));
	}
	// endregion
}
