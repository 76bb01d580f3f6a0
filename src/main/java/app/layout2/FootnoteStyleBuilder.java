/*
 * Element style that makes the element a bold block. applyElement sets a 0.67 font size and bold
 * weight. applyElementStyle sets block display, then calls the shared applyAlignment with false.
 */
package app.layout2;

final class FootnoteStyleBuilder extends ElementStyleBase
{
	@Override
	protected final void applyElement(final ViewState cs, final PropertyMap2 style)
	{
		style.addEntry(new NamedItem("font-size", new LengthValue(0.67, 7), (byte) 0));
		style.addEntry(new NamedItem("font-weight", app.layout2.CssValue.BOLD, (byte) 0));
	}

	@Override
	protected final void applyElementStyle(final ViewState cs, final PropertyMap2 style)
	{
		style.addEntry(new NamedItem("display", app.layout2.CssValue.BLOCK, (byte) 0));
		ElementStyleBase.applyAlignment(cs, style, false);
	}
}
