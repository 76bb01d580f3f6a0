/*
 * Marks an element as display block, then runs the shared alignment step with its flag false.
 */
package app.layout2;

final class DisplayNode extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 map) {
        map.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
        ElementStyleBase.applyAlignment(state, map, false);
    }
}
