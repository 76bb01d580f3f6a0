/*
 * Defines the text-anchor attribute with START as default, allowing START, MIDDLE or END.
 */
package app.layout2;

final class TextAnchorProperty extends AttributeBase {
   TextAnchorProperty() {
      super("text-anchor", true, CssValue.START, MatcherFactory.anyOf(CssValue.START, CssValue.MIDDLE, CssValue.END));
   }
}
