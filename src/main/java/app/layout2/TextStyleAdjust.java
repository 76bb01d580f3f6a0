/*
 * Applies fixed styling for one element type: font size 1.17 in unit code 7 with bold weight, plus
 * display block and alignment with the false option.
 */
package app.layout2;

final class TextStyleAdjust extends ElementStyleBase
{
    @Override
    protected final void applyElement(ViewState cp, PropertyMap2 attrs)
    {
        attrs.addEntry(new NamedItem("font-size", new LengthValue(1.17, 7), (byte)0));
        attrs.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte)0));
    }

    @Override
    protected final void applyElementStyle(ViewState cp, PropertyMap2 attrs)
    {
        attrs.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
        applyAlignment(cp, attrs, false);
    }
}
