/*
 * Packs the cell X and the anchor Z into a point; pivotY and labelSlot are not used.
 */
package app.layout2;

import app.core.PackedPoint;

final class PointMapper extends AlignmentStrategy {
  @Override
  public final long computeEnd(float cellX, float pivotY, float anchorZ, long labelSlot) {
    return PackedPoint.pack(cellX, anchorZ);
  }

}
