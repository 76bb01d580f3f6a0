/*
 * Adds a single text-decoration entry of LINE_THROUGH to every element it styles.
 */
package app.layout2;

final class TextDecorationStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState context, PropertyMap2 style) {
        style.addEntry(new NamedItem("text-decoration", new ElementStyle(CssValue.LINE_THROUGH)));
    }
}
