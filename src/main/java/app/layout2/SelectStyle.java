package app.layout2;

/**
 * The default style of SELECT elements: a form control laid out as an inline block.
 */
final class SelectStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
        properties.addEntry(new NamedItem("display", CssValue.INLINE_BLOCK, (byte) 0));
    }
}
