/*
 * Pops an operand, takes its square root as a double and pushes the result as a fixed-point
 * number.
 */
package app.core;

final class SquareRootOp extends OperatorFactory
{
	public static SquareRootOp INSTANCE = new SquareRootOp();

	@Override
	public final void apply(CharStringInterpreter os) {
		double x = os.popOperand().toDouble();
		FixedPoint numberobject = FixedPoint.fromDouble(Math.sqrt(x));
		os.pushOperand(numberobject);
	}
}
