/*
 * Element defaults: the element's attributes get bold weight and a font-size of LengthValue(1.0,
 * 7), and its style gets block display plus applyAlignment with false.
 */
package app.layout2;

final class TextDefaults extends ElementStyleBase {
	@Override
	protected final void applyElement(ViewState properties, PropertyMap2 attributes) {
		attributes.addEntry(new NamedItem("font-size", new LengthValue(1.0, 7), (byte) 0));
		attributes.addEntry(new NamedItem("font-weight", CssValue.BOLD, (byte) 0));
	}

	@Override
	protected final void applyElementStyle(ViewState state, PropertyMap2 attributes) {
		attributes.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
		applyAlignment(state, attributes, false);
	}
}
