/*
 * Styles elements that have an href attribute as links, with a fixed color and an underline;
 * elements without href get no entries.
 */
package app.layout2;

import app.core.Color2;

final class LinkStyler extends ElementStyleBase {
    static Color2 linkColor = new Color2(0, 0, 238);

    @Override
    protected final void applyElement(ViewState context, PropertyMap2 propsHash) {
        if (context.getAttribute("href") == null) {
            return;
        }

        propsHash.addEntry(new NamedItem("color", new ColorValue(linkColor), (byte)0));
        propsHash.addEntry(new NamedItem("text-decoration", new ElementStyle(CssValue.UNDERLINE)));
    }

    /**
     * The element-style pass adds nothing, so link styling happens only in applyElement.
     */
    @Override
    protected final void applyElementStyle(ViewState context, PropertyMap2 stylesHash) {}
}
