/*
 * Style rule that applies a shared dotted bottom-border style through replaceAll whenever the
 * element has a title attribute; elements without one are left unchanged.
 */
package app.layout2;

final class TitleBorderRules extends ElementStyleBase
{
    /**
     * Built once and shared by all instances; the border is dotted and one unit wide in the length
     * unit coded 6.
     */
    private static ComputedStyle titleBorder = new ComputedStyle(
            new NamedItem("border-bottom-style", CssValue.DOTTED, (byte)0),
            new NamedItem("border-bottom-width", new LengthValue(1.0, 6), (byte)0));

    @Override
    protected final void applyElementStyle(ViewState dom, PropertyMap2 props)
    {
        if(dom.getAttribute("title") != null)
        {
            props.replaceAll(titleBorder);
        }
    }
}
