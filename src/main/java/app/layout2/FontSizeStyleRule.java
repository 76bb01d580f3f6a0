/*
 * Adds one font-size entry with the value LARGER whenever the element style is applied.
 */
package app.layout2;

final class FontSizeStyleRule extends ElementStyleBase {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
      properties.addEntry(new NamedItem("font-size", CssValue.LARGER, (byte) 0));
   }
}
