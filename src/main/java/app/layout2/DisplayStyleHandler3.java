/*
 * Style handler that adds a display entry set to CssValue.BLOCK, with byte flag 0.
 */
package app.layout2;

final class DisplayStyleHandler3 extends ElementStyleBase {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
      properties.addEntry(new app.layout2.NamedItem("display", CssValue.BLOCK, (byte)0));
   }
}
