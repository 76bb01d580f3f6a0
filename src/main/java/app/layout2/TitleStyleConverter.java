/*
 * Styles a title element as a bold block with a font size of LengthValue(1.5, 7) and the alignment
 * that applyAlignment derives from the element.
 */
package app.layout2;

final class TitleStyleConverter extends ElementStyleBase {
    @Override
    protected final void applyElement(ViewState inputNode, PropertyMap2 styles) {
        styles.addEntry(new NamedItem("font-size", new LengthValue(1.5, 7), (byte) 0));
        styles.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte) 0));
    }

    @Override
    protected final void applyElementStyle(ViewState inputNode, PropertyMap2 styles) {
        styles.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
        ElementStyleBase.applyAlignment(inputNode, styles, false);
    }
}
