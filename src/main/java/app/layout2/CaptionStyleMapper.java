/*
 * Maps a caption element to style entries. It always adds table-caption display and centred text,
 * then sets caption-side from the element's align attribute, upper-cased before the lookup.
 */
package app.layout2;

final class CaptionStyleMapper extends ElementStyleBase {
    private static final app.core.StringIndexMap2 CAPTION_SIDES = new app.core.StringIndexMap2("TOP", "LEFT", "RIGHT", "BOTTOM");

    @Override
    protected final void applyElementStyle(ViewState inputNode, PropertyMap2 styles) {
        styles.addEntry(new NamedItem("display", CssValue.TABLE_CAPTION, (byte) 0));
        styles.addEntry(new NamedItem("text-align", CssValue.CENTER, (byte) 0));
        // A missing align attribute becomes an empty string. Any index outside 0 to 3 adds no
        // caption-side entry. For example, "left" becomes "LEFT", which is index 1, so the caption
        // goes on top.
        int index = CAPTION_SIDES.indexOf(app.core.StringUtils2.toUpperAscii(inputNode.getAttributeOrDefault("align", "")));
        switch (index) {
            case 0:
            case 1:
            case 2:
                styles.addEntry(new NamedItem("caption-side", CssValue.TOP, (byte) 0));
                break;
            case 3:
                styles.addEntry(new NamedItem("caption-side", CssValue.BOTTOM, (byte) 0));
                break;
        }
    }
}
