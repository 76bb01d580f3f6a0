package app.layout2;

/**
 * The DrawingML guide operator "min": the smaller of the two values (the right one on ties).
 */
final class GuideMin implements BinaryDoubleOperator {
	@Override
	public final double apply(final double left, final double right) {
		if (left < right) {
			return left;
		}
		return right;
	}
}
