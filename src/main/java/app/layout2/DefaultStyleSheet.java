/*
 * Supplies one static style of block display, a monospace font family and pre white-space, shared
 * by every instance and passed to replaceAll on each target map.
 */
package app.layout2;

final class DefaultStyleSheet extends ElementStyleBase {
    private static ComputedStyle defaultStyles = new ComputedStyle(
            new NamedItem("display", CssValue.BLOCK, (byte) 0),
            new NamedItem("font-family", new FontValue(CssValue.MONOSPACE)),
            new NamedItem("white-space", CssValue.PRE, (byte) 0));

    @Override
    protected final void applyElementStyle(ViewState vs, PropertyMap2 target) {
        target.replaceAll(defaultStyles);
    }
}
