/*
 * Adds style entries through two ElementStyleBase hooks: applyElement adds a smaller font size,
 * and applyElementStyle adds sub vertical alignment and normal line height, each built with a zero
 * byte argument.
 */
package app.layout2;

final class FontSizeRules extends ElementStyleBase {
    @Override
    protected final void applyElement(ViewState param, PropertyMap2 map) {
        byte b = 0;
        NamedItem fontSize = new NamedItem("font-size", CssValue.SMALLER, b);
        map.addEntry(fontSize);
    }

    @Override
    protected final void applyElementStyle(ViewState param, PropertyMap2 map) {
        byte b = 0;
        NamedItem verticalAlign = new NamedItem("vertical-align", CssValue.SUB, b);
        map.addEntry(verticalAlign);

        NamedItem lineHeight = new NamedItem("line-height", CssValue.NORMAL, b);
        map.addEntry(lineHeight);
    }
}
