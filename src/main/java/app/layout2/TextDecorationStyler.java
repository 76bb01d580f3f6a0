/*
 * Adds text-decoration underline to the resolved rule set, whatever the view state.
 */
package app.layout2;

final class TextDecorationStyler extends ElementStyleBase
{
	@Override
	protected final void applyElementStyle(ViewState vs, PropertyMap2 resolvedRuleset)
	{
		resolvedRuleset.addEntry(new NamedItem("text-decoration", new ElementStyle(CssValue.UNDERLINE)));
	}
}
