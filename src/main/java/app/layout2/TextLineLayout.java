/*
 * Places items along a line from right to left. Each item goes at the current width value minus
 * its own width, and the width value then shrinks by the item's advance.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class TextLineLayout extends MoveableShape {
   private float lineHeight;

   public TextLineLayout(long packed) {
      super(packed);
      // Reinterprets the low 32 bits of packed as float bits.
      this.lineHeight = Float.intBitsToFloat((int)packed);
   }

   @Override
   public final void applyPoint(BitUtil item) {
      Rectangle bounds = this.mapPoint(item);
      this.setPosition(bounds);
      item.setPoint(PackedPoint.pack(this.getWidthValue() - item.getWidth(), this.getBounds().getTop()));
      this.getPoints().add(item);
      float previousWidth = this.getWidthValue();
      this.setWidthValue(this.getWidthValue() - item.getAdvance());
      // For example, with width 100, item width 10 and advance 12, the item sits at x 90 and the
      // width becomes 88. lineHeight becomes 88, or 100 if the item is final.
      this.lineHeight = !item.isFinal() ? this.getWidthValue() : previousWidth;
   }

   @Override
   public final Rectangle mapPoint(BitUtil item) {
      float height = Math.max(this.getBounds().getHeight(), item.getHeight());
      float left = this.getBounds().getLeft();
      float right = this.getBounds().getRight();
      // Only extended items widen the bounds, to span from the item's left edge to the current
      // width value.
      if (item.isExtended()) {
         left = Math.min(left, this.getWidthValue() - item.getWidth());
         right = Math.max(right, this.getWidthValue());
      }

      float width = right - left;
      return new Rectangle(left, this.getBounds().getTop(), width, height);
   }

   @Override
   public final MoveableShape scaled(boolean flag, float offset) {
      // The new run starts at lineHeight, offset below the current bounds.
      long position = PackedPoint.pack(this.lineHeight, this.getBounds().getBottom() + offset);
      return new FloatRun(position);
   }
}
