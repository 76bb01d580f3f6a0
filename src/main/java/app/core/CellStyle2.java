/*
 * Builds a box element from two packed corner points and two colours, and gives a new default
 * matrix whatever the bounding box.
 */
package app.core;

final class CellStyle2 extends AbstractTransform {

  @Override
  protected final BoxElement orderedPair(long w, long s, Color2 n, Color2 e) {
    // Each long holds x as float bits in its low 32 bits, while PackedPoint.getY extracts y.
    Rectangle b = Rectangle.of(
        Float.intBitsToFloat((int) w),
        PackedPoint.getY(w),
        Float.intBitsToFloat((int) s),
        PackedPoint.getY(s)
    );
    // The sign of the rectangle decides which colour goes to which corner
    Color2 upperLeft = b.getWidth() > 0 ? n : e;
    Color2 lowerRight = b.getWidth() > 0 ? e : n;
    return new BoxElement(MathUtil.boundsOf(b), upperLeft, lowerRight);
  }

  @Override
  protected final FloatMatrix buildMatrix(Rectangle boundingBox) {
    return new FloatMatrix();
  }
}
