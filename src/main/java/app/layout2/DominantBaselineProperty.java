/*
 * Registers the dominant-baseline property with initial value auto and a matcher that accepts only
 * the nine keywords listed.
 */
package app.layout2;

final class DominantBaselineProperty extends AttributeBase {

   DominantBaselineProperty() {
      super("dominant-baseline", true, CssValue.AUTO, MatcherFactory.anyOf(CssValue.AUTO, CssValue.TEXT_BOTTOM, CssValue.ALPHABETIC, CssValue.IDEOGRAPHIC, CssValue.MIDDLE, CssValue.CENTRAL, CssValue.MATHEMATICAL, CssValue.HANGING, CssValue.TEXT_TOP));
   }
}
