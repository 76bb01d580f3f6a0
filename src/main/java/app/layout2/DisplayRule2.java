/*
 * Adds a block display entry to the format every time, whatever the layout state.
 */
package app.layout2;

final class DisplayRule2 extends ElementStyleBase
{
    @Override
    protected final void applyElementStyle(ViewState layout, PropertyMap2 format)
    {
        format.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
    }
}
