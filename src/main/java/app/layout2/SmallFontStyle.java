package app.layout2;

/**
 * The default style of SMALL elements: a smaller font.
 */
final class SmallFontStyle extends ElementStyleBase {
    @Override
    protected final void applyElement(ViewState state, PropertyMap2 properties) {
        properties.addEntry(new NamedItem("font-size", CssValue.SMALLER, (byte) 0));
    }

    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
    }
}
