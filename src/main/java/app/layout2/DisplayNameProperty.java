/*
 * Each call adds a display entry set to block to the given properties and ignores viewState.
 */
package app.layout2;

final class DisplayNameProperty extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState viewState, PropertyMap2 properties) {
		properties.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));
	}
}
