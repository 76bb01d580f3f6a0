/*
 * Style rule that adds a font-style italic entry, flag byte 0, whatever the view state.
 */
package app.layout2;

final class FontStyleRule extends ElementStyleBase {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
      properties.addEntry(new NamedItem("font-style", CssValue.ITALIC, (byte)0));
   }
}
