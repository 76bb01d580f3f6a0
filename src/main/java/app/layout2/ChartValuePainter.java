package app.layout2;

import app.core.Color2;
import app.core.ColorMatrices;
import app.core.ColorTransform2;
import app.core.ImageProcessor;

/**
 * Applies a duotone effect (a:duotone, type id 11): each color is turned gray by its luminance,
 * then mapped linearly from the first color (black) to the second color (white).
 */
final class ChartValuePainter extends AbstractSignatureProcessor {
   private DuotoneEffect effect;

   public ChartValuePainter(DuotoneEffect effect, ColumnSource provider) {
      super(provider);
      this.effect = effect;
   }

   /**
    * The grayscale matrix followed by the range between the two resolved colors. A missing color
    * counts as black for the first and white for the second.
    */
   private ColorTransform2 buildMatrix(ColorTransform tolerance) {
      Color2 dark = this.effect.getFirstColor() != null
            ? this.effect.getFirstColor().getColor(this.provider, tolerance) : Color2.BLACK;
      Color2 light = this.effect.getSecondColor() != null
            ? this.effect.getSecondColor().getColor(this.provider, tolerance) : Color2.WHITE;
      return ColorTransform2.compose(ColorMatrices.grayscale(), ColorMatrices.range(dark, light));
   }

   @Override
   public final Color2 paint(Color2 color, ColorTransform tolerance) {
      return ColorTransform2.apply(color, buildMatrix(tolerance));
   }

   @Override
   public final void paintTo(ImageProcessor drawing, int index, ColorTransform tolerance) {
      drawing.getOperations().applyColorMatrix(buildMatrix(tolerance));
   }

   @Override
   public final int getOrder() {
      return 3;
   }
}
