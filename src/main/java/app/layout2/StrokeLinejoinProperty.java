/*
 * CSS stroke-linejoin attribute, defaulting to miter and accepting miter, round or bevel.
 */
package app.layout2;

final class StrokeLinejoinProperty extends AttributeBase {

	StrokeLinejoinProperty() {
		super("stroke-linejoin", true, CssValue.MITER,
				MatcherFactory.anyOf(CssValue.MITER,
						CssValue.ROUND, CssValue.BEVEL));
	}
}
