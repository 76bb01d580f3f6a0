/*
 * Styles an inline element as smaller superscript text: font-size smaller, vertical-align super
 * and line-height normal, each added with flag 0.
 */
package app.layout2;

final class InlineStyleRule extends ElementStyleBase {
	@Override
	protected final void applyElement(ViewState node, PropertyMap2 map) {
		map.addEntry(new NamedItem("font-size", CssValue.SMALLER, (byte)0));
	}

	@Override
	protected final void applyElementStyle(ViewState node, PropertyMap2 map) {
		map.addEntry(new NamedItem("vertical-align", CssValue.SUPER,
				(byte)0));
		map.addEntry(new NamedItem("line-height", CssValue.NORMAL,
				(byte)0));
	}
}
