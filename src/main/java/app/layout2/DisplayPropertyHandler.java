package app.layout2;

final class DisplayPropertyHandler extends app.layout2.ElementStyleBase
{
	@Override
	protected final void applyDefaultStyle(StyleTarget target, StyleDeclarationList declarations)
	{
		// The default style is always display: block, regardless of the target.
		declarations.add(new app.layout2.NamedItem("display", doc.convert.core.CssValue.BLOCK, (byte) 0));
	}
}
