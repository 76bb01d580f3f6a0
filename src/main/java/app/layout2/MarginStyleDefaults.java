/*
 * Gives the element a default style of block display and a start margin of 40, both added with
 * flag 0.
 */
package app.layout2;

final class MarginStyleDefaults
        extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 sink) {
        sink.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
        sink.addEntry(new NamedItem("-aw-margin-start", new LengthValue(40.0D, 6), (byte) 0));
    }
}
