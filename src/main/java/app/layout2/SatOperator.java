/*
 * A color transform ordered at 23 that sets a color's saturation to this operator's value and
 * writes itself as the "sat" attribute.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class SatOperator extends DashedStrokeStyle {
   @Override
   public final void apply(String prefix, AttributeWriter writer) {
      DashedStrokeStyle.writeAttribute("sat", prefix, this.getStrokeWidth(), writer);
   }

   @Override
   public final int getOrder() {
      return 23;
   }

   @Override
   public final Color2 transform(Color2 color) {
      // The color goes through HSL, its saturation is replaced, and it is converted back to RGB
      // with the original alpha kept.
      HslColor mixer = new HslColor(color);
      mixer.setSaturation(this.getStrokeWidth());
      return new Color2(color.getAlpha(), mixer.toRgb());
   }

   @Override
   protected final DashedStrokeStyle createCopy() {
      return new SatOperator();
   }
}
