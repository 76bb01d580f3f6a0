/*
 * Records whether a measured width and height go beyond given limits, built either from a packed
 * size value or from two Coordinate values.
 */
package app.layout2;

import app.core.PackedPoint;

final class OverflowFlags {
   private boolean heightExceeded;
   private boolean widthExceeded;

   OverflowFlags(boolean widthExceeded, boolean heightExceeded) {
      this.widthExceeded = widthExceeded;
      this.heightExceeded = heightExceeded;
   }

   static OverflowFlags fromLong(long packedSize, int maxWidth, int maxHeight) {
      boolean widthExceeded = false;
      boolean heightExceeded = false;
      // The low 32 bits hold the width as float bits; the comparison is strict, so a width equal
      // to maxWidth is not exceeded.
      if (Float.intBitsToFloat((int)packedSize) > maxWidth) {
         widthExceeded = true;
      }

      if (PackedPoint.getY(packedSize) > maxHeight) {
         heightExceeded = true;
      }

      return new OverflowFlags(widthExceeded, heightExceeded);
   }

   static OverflowFlags fromPair(Coordinate width, Coordinate height, int maxWidth, int maxHeight) {
      boolean widthExceeded;
      // An absent coordinate never counts as exceeded, whatever the limit.
      if (!width.isAbsent() && width.getValue() > maxWidth) {
         widthExceeded = true;
      } else {
         widthExceeded = false;
      }

      boolean heightExceeded;
      if (!height.isAbsent() && height.getValue() > maxHeight) {
         heightExceeded = true;
      } else {
         heightExceeded = false;
      }

      return new OverflowFlags(widthExceeded, heightExceeded);
   }

   final boolean getHeightExceeded() {
      return this.heightExceeded;
   }

   final boolean getWidthExceeded() {
      return this.widthExceeded;
   }
}
