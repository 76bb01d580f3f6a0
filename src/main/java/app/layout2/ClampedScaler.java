/*
 * Packs x with the high float of packed, reduced by both offset and extent.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;

final class ClampedScaler extends FloatNodeAligner {

  @Override
  public final long computeEnd(float offset, float extent, float x, long packed) {
    return PackedPoint.pack(x, FloatPacker.highFloat(packed) - offset - extent);
  }
}
