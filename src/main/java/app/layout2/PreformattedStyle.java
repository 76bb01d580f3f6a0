/*
 * Passes a fixed style of block display, monospace font family and preserved white space to
 * replaceAll on the property map; a single ComputedStyle is shared by all instances.
 */
package app.layout2;

final class PreformattedStyle extends ElementStyleBase {
    private static ComputedStyle style = new ComputedStyle(
            new NamedItem("display", CssValue.BLOCK, (byte) 0),
            new NamedItem("font-family", new FontValue(CssValue.MONOSPACE)),
            new NamedItem("white-space", CssValue.PRE, (byte) 0));

    @Override
    protected final void applyElementStyle(ViewState v, PropertyMap2 pm) {
        pm.replaceAll(style);
    }
}
