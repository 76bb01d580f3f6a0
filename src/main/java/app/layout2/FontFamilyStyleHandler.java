/*
 * Style handler that adds a font-family entry holding the monospace CSS value.
 */
package app.layout2;

final class FontFamilyStyleHandler extends ElementStyleBase {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
      properties.addEntry(new app.layout2.NamedItem("font-family", new FontValue(CssValue.MONOSPACE)));
   }
}
