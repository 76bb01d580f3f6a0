/*
 * Element style whose applyElementStyle adds a single block display entry and nothing else.
 */
package app.layout2;

final class DisplayOnlyStyleWriter extends ElementStyleBase
{
	@Override
	protected final void applyElementStyle(final ViewState cs, final PropertyMap2 style)
	{
		style.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
	}
}
