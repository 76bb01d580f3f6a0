/*
 * Colour processor that turns each pixel into black or white by a threshold taken from the
 * transformer's value. When painting to an image, it runs a grayscale effect and then sets the
 * opacity from that same value, less 0.01.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorMatrices;
import app.core.ColorTransform2;
import app.core.ImageProcessor;
import app.core.MathUtil;

final class OpacityFilter extends AbstractSignatureProcessor {
  private NumericValueItem transformer;

  public OpacityFilter(NumericValueItem transformer, ColumnSource provider) {
    super(provider);
    this.transformer = transformer;
  }

  @Override
  public final Color2 paint(Color2 color, ColorTransform tolerance) {
    Color2 c = ColorTransform2.applyTransform(color, ColorMatrices.grayscale());
    // Threshold on a 0 to 255 scale: a value of 0.2 gives 51, so a gray pixel with red 50 turns
    // black and one with red 51 turns white. Alpha is kept.
    int g = MathUtil.roundToInt(this.transformer.getValue() * 255.00000000);
    return c.getRed() < g ? new Color2(c.getAlpha(), 0, 0, 0)
        : new Color2(c.getAlpha(), 0xFF, 0xFF, 0xFF);
  }

  @Override
  public final void paintTo(ImageProcessor proc, int offset, ColorTransform tolerance) {
    PainterFactory.create(new GrayscaleBlipEffect(), this.provider).paintTo(proc, offset, tolerance);
    proc.getOperations().setOpacity((float) this.transformer.getValue() - 0.01f);
  }

  @Override
  public final int getOrder() {
    return 1;
  }

}
