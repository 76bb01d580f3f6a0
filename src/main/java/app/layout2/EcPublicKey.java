/*
 * Applies the CSS float attribute, which defaults to none and accepts left, right or none, to
 * frame options and to the section context.
 */
package app.layout2;

final class EcPublicKey extends AttributeBase {
   EcPublicKey() {
      super("float", false, CssValue.NONE, MatcherFactory.anyOf(CssValue.LEFT, CssValue.RIGHT, CssValue.NONE));
   }

   @Override
   final void visitFrame(ValueList value, ChartPart options) {
      // Locked options are left alone. Left and right differ only in horizontal alignment, 1
      // versus 3, and none changes nothing.
      if (!options.isLocked()) {
         if (value.matchesSingle(CssValue.LEFT)) {
            options.setMode(2);
            options.setHorizontalAlignment(1);
            options.setVerticalRelativeKind(3);
            options.setLayoutEnabled(false);
         } else if (value.matchesSingle(CssValue.RIGHT)) {
            options.setMode(2);
            options.setHorizontalAlignment(3);
            options.setVerticalRelativeKind(3);
            options.setLayoutEnabled(false);
         }

      }
   }

   @Override
   final void visitSection(ValueList value, DocumentContext3 context) {
      value.getCount();
      CssValue first = value.first();
      if (first.isEqualTo(CssValue.RIGHT)) {
         context.setAlignment(2);
      } else if (first.isEqualTo(CssValue.LEFT)) {
         context.setAlignment(0);
      }

      // Text wrapping is set to 1 for every value, none included, while alignment changes only for
      // right or left.
      context.setTextWrapping(1);
   }
}
