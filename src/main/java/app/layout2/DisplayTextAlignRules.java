/*
 * Style rule that adds display block and centred text alignment to every element it is applied to,
 * ignoring the view state.
 */
package app.layout2;

final class DisplayTextAlignRules extends ElementStyleBase
{
    @Override
    protected final void applyElementStyle(ViewState dom, PropertyMap2 props)
    {
        props.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
        props.addEntry(new NamedItem("text-align", CssValue.AW_CENTER, (byte)0));
    }
}
