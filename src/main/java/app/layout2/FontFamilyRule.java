package app.layout2;

final class FontFamilyRule extends ElementStyleBase {
    /**
     * Adds only font-family, with its value taken from CssValue.MONOSPACE.
     */
    @Override
    protected final void applyElementStyle(ViewState param, PropertyMap2 map) {
        map.addEntry(new NamedItem("font-family", new FontValue(CssValue.MONOSPACE)));
    }
}
