/*
 * Gives an element a monospace font family by adding a font-family entry to its property map,
 * whatever the view state.
 */
package app.layout2;

final class DefaultFontStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 dest) {
        dest.addEntry(new NamedItem("font-family",
                new FontValue(CssValue.MONOSPACE)));
    }
}
