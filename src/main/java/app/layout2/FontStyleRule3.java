/*
 * Adds an italic font-style entry to the property map, ignoring the view state.
 */
package app.layout2;

final class FontStyleRule3 extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState state, PropertyMap2 properties) {
		properties.addEntry(new NamedItem("font-style", CssValue.ITALIC,
				(byte) 0));
	}
}
