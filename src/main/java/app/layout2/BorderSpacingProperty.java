/*
 * Registers the border-spacing attribute with a zero-length default and a matcher that accepts any
 * length.
 */
package app.layout2;

final class BorderSpacingProperty extends AttributeBase {
	BorderSpacingProperty() {
		super("border-spacing", true, CssValue.ZERO_LENGTH, MatcherFactory.ANY_LENGTH);
	}
}
