/*
 * Adds two default colour entries to the property map when an element style is applied: yellow
 * background-color and black color.
 */
package app.layout2;

import app.core.Color2;

final class ColorStyleDefaults extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState viewState, PropertyMap2 properties) {
		properties.addEntry(new NamedItem("background-color", new ColorValue(
				Color2.YELLOW), (byte) 0));
		properties.addEntry(new NamedItem("color", new ColorValue(
				Color2.BLACK), (byte) 0));
	}
}
