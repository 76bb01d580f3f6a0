/*
 * Turns an element into CSS entries for a table column. It always emits display, emits visibility
 * collapse when a hidden attribute is present with any value, and emits width only when the width
 * attribute parses as a number.
 */
package app.layout2;

final class DisplayStyleHandler extends ElementStyleBase {
    @Override
    protected final boolean shouldApply() {
        return false;
    }

    @Override
    protected final void applyElementStyle(ViewState element, PropertyMap2 styles) {
        styles.addEntry(new NamedItem("display", CssValue.TABLE_COLUMN, (byte) 0));
        if (element.getAttribute("hidden") != null) {
            styles.addEntry(new NamedItem("visibility", CssValue.COLLAPSE, (byte) 0));
        }

        CssValue width = CssValue.parseNumber(element.getAttribute("width"));
        if (width != null) {
            styles.addEntry(new NamedItem("width", width, (byte) 0));
        }
    }
}
