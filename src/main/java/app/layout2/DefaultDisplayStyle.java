/*
 * Adds block display and italic font-style entries to the target map; the view state is not read.
 */
package app.layout2;

final class DefaultDisplayStyle extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 target) {
        target.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
        target.addEntry(new NamedItem("font-style", CssValue.ITALIC, (byte)0));
    }
}
