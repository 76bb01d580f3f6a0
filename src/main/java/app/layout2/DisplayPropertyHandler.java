/*
 * Style handler that always declares display: block, whatever the target view state.
 */
package app.layout2;

final class DisplayPropertyHandler extends app.layout2.ElementStyleBase
{
	@Override
	protected final void applyElementStyle(ViewState target, PropertyMap2 declarations)
	{
		declarations.addEntry(new app.layout2.NamedItem("display", CssValue.BLOCK, (byte) 0));
	}
}
