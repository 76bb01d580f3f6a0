package app.core;

final class SquareRootOp extends Instruction
{
	public static SquareRootOp INSTANCE = new SquareRootOp();

	@Override
	public final void apply(OperandStack os) {
		double x = os.popOperand().toDouble();
		// Math.sqrt returns NaN for negative input, and nothing here checks for it.
		NumberObject numberobject = NumberObject.fromDouble(Math.sqrt(x));
		os.pushOperand(numberobject);
	}
}
