/*
 * Applies italic as the element's font-style, whatever the view state.
 */
package app.layout2;

final class FontStyleDefaults extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
        properties.addEntry(new NamedItem("font-style", CssValue.ITALIC, (byte) 0));
    }

    FontStyleDefaults() {
    }
}
