/*
 * Adds one "font-style: italic" entry to the writer, with byte flag 0, whatever the view state.
 */
package app.layout2;

final class FontStyleRule2 extends ElementStyleBase
{
    @Override
    protected final void applyElementStyle(ViewState viewState, PropertyMap2 writer)
    {
        writer.addEntry(new NamedItem("font-style", CssValue.ITALIC, (byte)0));
    }
}
