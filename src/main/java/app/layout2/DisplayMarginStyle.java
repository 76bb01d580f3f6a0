/*
 * Gives an element a fixed computed style: block display plus left and right margins that share
 * one length value, handed to properties.replaceAll whatever the view state.
 */
package app.layout2;

final class DisplayMarginStyle extends ElementStyleBase
{
    private static CssValue MARGIN_UNIT = new LengthValue(40.0, 6);
    private static ComputedStyle DISPLAY_MARGIN_STYLE = new ComputedStyle(
            new NamedItem("display", CssValue.BLOCK, (byte) 0),
            new NamedItem("margin-left", MARGIN_UNIT, (byte) 0),
            new NamedItem("margin-right", MARGIN_UNIT, (byte) 0));

    @Override
    protected final void applyElementStyle(ViewState viewState, PropertyMap2 properties)
    {
        properties.replaceAll(DISPLAY_MARGIN_STYLE);
    }
}
