package app.layout2;

import app.core.MathUtil;

/**
 * Hides the outline of an imported shape whose four CSS border widths are all zero: a border of
 * width 0 is not drawn whatever its style. The outline is only ever switched off here, never on.
 */
final class BorderWidthApplier {
   private static final String[] WIDTH_PROPERTIES = new String[]{"border-top-width", "border-right-width", "border-bottom-width", "border-left-width"};

   private BorderWidthApplier() {
   }

   static void apply(ComputedStyle style, ChartPart shape) {
      for (String name : WIDTH_PROPERTIES) {
         double width = style.getLength(name);
         // A missing side (the lowest double) or a non-zero width keeps the outline.
         if (MathUtil.isUnspecified(width) || !MathUtil.isZero(width)) {
            return;
         }
      }

      shape.setStroked(false);
   }
}
