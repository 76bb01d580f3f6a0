/*
 * Declares the direction attribute, which defaults to LTR and matches only LTR or RTL.
 */
package app.layout2;

final class DirectionProperty extends AttributeBase {
	DirectionProperty() {
		super("direction", true, CssValue.LTR, MatcherFactory.anyOf(CssValue.LTR, CssValue.RTL));
	}
}
