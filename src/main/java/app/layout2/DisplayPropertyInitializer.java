/*
 * Adds a block display entry to the property map of each styled element.
 */
package app.layout2;

final class DisplayPropertyInitializer extends ElementStyleBase {

    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 cssSettings) {
        cssSettings.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
    }

}
