/*
 * Builds an element style with a single property, display set to block, with a zero flag byte.
 */
package app.layout2;

final class DisplayStyleInitializer extends ElementStyleBase {
	@Override
	protected final void applyElementStyle(ViewState browser, PropertyMap2 collection) {
		collection.addEntry(new NamedItem("display", CssValue.BLOCK,
				(byte) 0));
	}
}
