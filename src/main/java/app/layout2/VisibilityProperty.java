/*
 * Defines the visibility attribute with VISIBLE as default, allowing VISIBLE, HIDDEN or COLLAPSE.
 */
package app.layout2;

final class VisibilityProperty extends AttributeBase {
   VisibilityProperty() {
      super("visibility", true, CssValue.VISIBLE, MatcherFactory.anyOf(CssValue.VISIBLE, CssValue.HIDDEN, CssValue.COLLAPSE));
   }
}
