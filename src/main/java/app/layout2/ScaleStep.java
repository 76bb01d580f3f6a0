/*
 * Computes an end point packed with PackedPoint.pack. Its first value is the float in the low 32
 * bits of startPoint minus text height and leading, and its second is the font height. For
 * example, 100, 12 and 3 give 85.
 */
package app.layout2;

import app.core.PackedPoint;

final class ScaleStep extends AlignmentStrategy {

   @Override public final long computeEnd(float textHeight,
      float leading, float fontHeight, long startPoint) {
      return PackedPoint.pack(
         Float.intBitsToFloat((int) startPoint) - textHeight
            - leading, fontHeight);
   }

}
