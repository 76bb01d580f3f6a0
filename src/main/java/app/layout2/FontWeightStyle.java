/*
 * Adds a bold font-weight entry to the element's property map.
 */
package app.layout2;

final class FontWeightStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
        properties.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte) 0));
    }
}
