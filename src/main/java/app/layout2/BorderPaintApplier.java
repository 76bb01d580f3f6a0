package app.layout2;

/**
 * Hides the outline of an imported shape whose four CSS border colors are all transparent, the
 * way BorderHelper.markUniformBorders hides it for borders in the background color or of style
 * none. The outline is only ever switched off here, never on.
 */
final class BorderPaintApplier {
   private static final String[] COLOR_PROPERTIES = new String[]{"border-top-color", "border-right-color", "border-bottom-color", "border-left-color"};

   private BorderPaintApplier() {
   }

   static void apply(ComputedStyle style, ChartPart shape) {
      for (String name : COLOR_PROPERTIES) {
         Declaration color = style.getProperty(name);
         // A missing side, or one with a visible color, keeps the outline.
         if (color == null || !color.getValue().matchesSingle(CssValue.TRANSPARENT)) {
            return;
         }
      }

      shape.setStroked(false);
   }
}
