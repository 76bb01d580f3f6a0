/*
 * Adds the first two operands and subtracts the third; for example, 5, 3, 2 gives 6.
 */
package app.layout2;

final class SubtractOperator implements DoubleTernaryOperator {

	@Override
	public final double apply(double first, double second, double third) {
		return first + second - third;
	}
}
