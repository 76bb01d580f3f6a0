/*
 * Uses the inherited stroke-width value as an opacity fraction: apply writes it as "alpha" rounded
 * by PercentUtil.round5, transform scales it by 255 into a color built from the source, and update
 * replaces it with its complement.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class AlphaModifier extends DashedStrokeStyle implements Refreshable {
   @Override
   public final void apply(String name, AttributeWriter output) {
      DashedStrokeStyle.writeAttribute("alpha", name, PercentUtil.round5(this.getStrokeWidth()), output);
   }

   @Override
   public final void update() {
      // E.g. 0.3 becomes 0.7, and a second call restores 0.3.
      this.setStrokeWidth(1.0D - this.getStrokeWidth());
   }

   @Override
   public final int getOrder() {
      return 0;
   }

   @Override
   public final Color2 transform(Color2 source) {
      return new Color2(MathUtil.toInt(this.getStrokeWidth() * 255.0D), source);
   }

   @Override
   protected final DashedStrokeStyle createCopy() {
      return new AlphaModifier();
   }
}
