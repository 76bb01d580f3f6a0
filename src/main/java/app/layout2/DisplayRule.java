/*
 * Style rule that adds a display block entry, flag byte 0, whatever the view state.
 */
package app.layout2;

final class DisplayRule extends ElementStyleBase {
   @Override
   protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
      properties.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
   }
}
