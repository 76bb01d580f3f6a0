/*
 * Style rules for one element kind: applyElement adds a 0.83 font size and bold weight, and
 * applyElementStyle makes it a block, then applies alignment through the base helper with false.
 */
package app.layout2;

final class BoldHeadingStyles extends ElementStyleBase {
	@Override
	protected final void applyElement(ViewState builder, PropertyMap2 style) {
		style.addEntry(new NamedItem("font-size", new LengthValue(0.83D, 7), (byte) 0));
		style.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte) 0));
	}

	@Override
	protected final void applyElementStyle(ViewState builder, PropertyMap2 style) {
		style.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
		ElementStyleBase.applyAlignment(builder, style, false);
	}
}
