/*
 * Gives an element default CSS of block display, a monospace font family and pre white-space,
 * added as three entries to its property map.
 */
package app.layout2;

final class DefaultTextStyles extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState view, PropertyMap2 props) {
		props.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
		props.addEntry(new NamedItem("font-family", new FontValue(CssValue.MONOSPACE)));
		props.addEntry(new NamedItem("white-space", CssValue.PRE, (byte)0));
	}
}
