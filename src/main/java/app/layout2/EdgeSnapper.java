/*
 * Swaps one color for another on behalf of a connector: the start node's color is the inner one to
 * match, and the end node's color replaces it. paint applies the swap to a single color. paintTo
 * registers it with an image processor, either as a color map or, in mode 5, as a clip range plus
 * background fill. Both colors are resolved through the inherited provider with the caller's
 * tolerance.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorPair;
import app.core.ColorRange;
import app.core.ImageProcessor;

final class EdgeSnapper extends AbstractSignatureProcessor {
  private Connector host;

  public EdgeSnapper(Connector host, ColumnSource source) {
    super(source);
    this.host = host;
  }

  private Color2 resolveOuter(ColorTransform tolerance) {
    return this.host.getEndNode().getColor(this.provider, tolerance);
  }

  private Color2 resolveInner(ColorTransform tolerance) {
    Color2 color = this.host.getStartNode().getColor(this.provider, tolerance);
    // Unflagged connectors get the inner color at alpha 255.
    return this.host.isFlagged() ? color : new Color2(255, color);
  }

  private static void emitPair(ImageProcessor processor, Color2 inner, Color2 outer) {
    // The clip covers colors within 10 of inner, and the outer color is then filled in as
    // background.
    processor.getOperations().setClipShape(new ColorRange(inner, 10));
    processor.fillBackground(outer);
  }

  @Override
  public final Color2 paint(Color2 color, ColorTransform tolerance) {
    Color2 inner = this.resolveInner(tolerance);
    // Any color other than the inner one is returned unchanged.
    return Color2.sameColor(color, inner) ? this.resolveOuter(tolerance) : color;
  }

  @Override
  public final void paintTo(ImageProcessor processor, int mode, ColorTransform tolerance) {
    Color2 inner = this.resolveInner(tolerance);
    Color2 outer = this.resolveOuter(tolerance);
    // Mode 5 paints a range plus background instead of a color pair.
    if (mode == 5) {
      emitPair(processor, inner, outer);
    } else {
      ColorPair[] pairs = new ColorPair[]{new ColorPair(inner, outer)};
      processor.getOperations().addColorMaps(pairs);
    }
  }

  @Override
  public final int getOrder() {
    return 2;
  }
}
