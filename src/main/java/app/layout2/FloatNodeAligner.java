/*
 * Positions items along a line using two floats packed into a long. decodeOffset reads the low 32
 * bits as a float and decodeSize reads the high float through FloatPacker. computeLength turns the
 * space held in the low half and an item length into a start shift for the chosen alignment. The
 * layout methods hand the item and its offset to the draw list.
 */
package app.layout2;

import app.core.FloatPacker;

abstract class FloatNodeAligner extends LinearDirection {
   @Override
   public final long encodeOffset(float first, float second) {
      return FloatPacker.pack(second, first);
   }

   @Override
   public final float decodeOffset(long packed) {
      return Float.intBitsToFloat((int)packed);
   }

   @Override
   public final float decodeSize(long packed) {
      return FloatPacker.highFloat(packed);
   }

   // Alignment 0 centers, 1 keeps the start, 2 aligns to the end.
   @Override
   public final float computeLength(float length, long packed, int alignment, int mode) {
      float result = 0.0F;
      switch(alignment) {
      case 0:
         // e.g. space 100 and length 40 give a shift of 30 here; alignment 2 gives 60.
         result = (Float.intBitsToFloat((int)packed) - length) / 2.0F;
         break;
      case 1:
         result = 0.0F;
         break;
      case 2:
         result = Float.intBitsToFloat((int)packed) - length;
         break;
      default:
         throw new IllegalStateException("Unexpected node alignment.");
      }

      return result;
   }

   @Override
   public final void layoutLine(LayoutItem2 item, float offset, DrawList drawList) {
      drawList.addOpA(offset, item);
   }

   @Override
   public final void layoutLineAt(LayoutItem2 item, long packed, DrawList drawList) {
      // Unlike layoutLine, this takes the packed value and uses only its low float as the offset.
      drawList.addOpB(Float.intBitsToFloat((int)packed), item);
   }
}
