/*
 * Returns the angle of the point (x, y) from Math.atan2, converted from radians by
 * CoordinateCodec.fromRadians.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class AtanFunction implements BinaryDoubleOperator {

    @Override
    public final double apply(double x, double y) {
        return CoordinateCodec.fromRadians(Math.atan2(y, x));
    }
}
