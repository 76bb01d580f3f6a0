/*
 * Multiplies x by the sine of y, converting y to radians through CoordinateCodec first.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class SineMultiplier implements BinaryDoubleOperator {

	@Override
	public final double apply(double x, double y) {
		return x * Math.sin(CoordinateCodec.toRadians(y));
	}

}
