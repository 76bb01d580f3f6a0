package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * Moves a rectangle vertically so it sits centred in targetHeight, keeping x and size; e.g. height
 * 10 in 30 moves top down by 10.
 */
final class CenteredRectAdjuster extends ValueTransform {
   @Override
   public final Rectangle transform(Rectangle rect, float targetHeight) {
      float shift = (targetHeight - rect.getHeight()) / 2.0F;
      float top = rect.getY() + shift;
      return new Rectangle(PackedPoint.pack(rect.getX(), top), rect.getSize());
   }
}
