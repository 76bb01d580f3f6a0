package app.layout2;

import app.core.CoordinateCodec;

/**
 * The DrawingML guide operator "cos": x * cos(y), the angle y in 60000ths of a degree (converted
 * as SineMultiplier does for "sin").
 */
final class GuideCos implements BinaryDoubleOperator {
	@Override
	public final double apply(double x, double y) {
		return x * Math.cos(CoordinateCodec.toRadians(y));
	}
}
