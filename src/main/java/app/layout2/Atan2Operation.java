package app.layout2;

/**
 * The "at2" guide formula of DrawingML geometry: the angle of the point (left, right), that is
 * atan2(right, left), in 60000ths of a degree as DrawingML angles are.
 */
final class Atan2Operation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return Math.toDegrees(Math.atan2(right, left)) * 60000.0;
	}
}
