/*
 * Pairs two CSS values, passing them as a two-item list to the base class and keeping each for
 * direct access.
 */
package app.layout2;

final class PropertyPair extends ValueList {
	private CssValue first;
	private CssValue second;

	PropertyPair(CssValue prop1, CssValue prop2) {
		super(new CssValueList(prop1, prop2));
		this.first = prop1;
		this.second = prop2;
	}

	final CssValue getSecond() {
		return this.second;
	}

	final CssValue getFirst() {
		return this.first;
	}
}
