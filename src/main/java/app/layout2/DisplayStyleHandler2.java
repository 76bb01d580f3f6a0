/*
 * Adds a single "display" entry with the value CssValue.BLOCK and a zero byte flag to the result
 * map, whatever the view state holds.
 */
package app.layout2;

final class DisplayStyleHandler2 
extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState viewstate, PropertyMap2 result) {
        result.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
    }
}
