/*
 * Defines the stroke-dashoffset attribute with flag true, a zero-length default, and the matchers
 * LIGHT, HEAVY and BOLD combined by allOf.
 */
package app.layout2;

final class StrokeDashOffset extends AttributeBase {
	StrokeDashOffset() {
		super(
				"stroke-dashoffset",
				true,
				CssValue.ZERO_LENGTH,
				(MatcherFactory.allOf(MatcherFactory.LIGHT, MatcherFactory.HEAVY,
						MatcherFactory.BOLD)));
	}
}
