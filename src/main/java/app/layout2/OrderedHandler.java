/*
 * Turns colors gray: a single color and a whole image both go through the same grayscale color
 * matrix, and the tolerance argument is not used.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorMatrices;
import app.core.ColorTransform2;
import app.core.ImageProcessor;

final class OrderedHandler extends AbstractSignatureProcessor {
   public OrderedHandler(ColumnSource source) {
      super(source);
   }

   @Override
   public final Color2 paint(Color2 color, ColorTransform tolerance) {
      return ColorTransform2.apply(color, ColorMatrices.grayscale());
   }

   @Override
   public final void paintTo(ImageProcessor drawing, int index, ColorTransform tolerance) {
      drawing.getOperations().applyColorMatrix(ColorMatrices.grayscale());
   }

   @Override
   public final int getOrder() {
      // Fixed position 3 in the processors' ordering.
      return 3;
   }
}
