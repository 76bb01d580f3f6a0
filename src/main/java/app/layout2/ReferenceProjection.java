/*
 * Writer whose encode and decode apply the same packed-value projection, and whose normalize
 * projects a rectangle's location and size the same way. createNode maps alignment codes 0, 1 and
 * 2 to a centered rectangle adjuster, an identity scaler and a baseline shifter, and rejects any
 * other code.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;

final class ReferenceProjection extends ByteWriter {
  private static long projectPoint(long v) {
    // Builds a point from the Y of v and the float stored in the low 32 bits of v.
    return PackedPoint.pack(PackedPoint.getY(v), Float.intBitsToFloat((int) v));
  }

  private static long projectValue(long v) {
    return FloatPacker.pack(FloatPacker.highFloat(v), Float.intBitsToFloat((int) v));
  }

  @Override
  public final long encode(long v) {
    return projectValue(v);
  }

  @Override
  public final long decode(long v) {
    return projectValue(v);
  }

  @Override
  public final ValueTransform createNode(int alignment, int extra) {
    switch (alignment) {
      case 0:
        return new CenteredRectAdjuster();
      case 1:
        return new IdentityScaler();
      case 2:
        return new BaselineShifter();
      default:
        throw new IllegalStateException("Unexpected node alignment.");
    }
  }

  @Override
  public final Rectangle normalize(Rectangle rect) {
    return new Rectangle(projectPoint(rect.getLocation()), projectValue(rect.getSize()));
  }

}
