/*
 * Adds a text-decoration entry with the line-through value to the element's property map.
 */
package app.layout2;

final class TextDecorationRule extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState v, PropertyMap2 pm) {
        pm.addEntry(new NamedItem("text-decoration",
                new ElementStyle(CssValue.LINE_THROUGH)));
    }
}
