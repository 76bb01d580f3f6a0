/*
 * Background-image attribute: defaults to NONE, matcher combines MEDIUM with single NONE.
 */
package app.layout2;

final class BackgroundImageStyle extends AttributeBase {
	BackgroundImageStyle() {
		super("background-image", false, CssValue.NONE, MatcherFactory.allOf(MatcherFactory.MEDIUM,
				MatcherFactory.single(CssValue.NONE)));
	}
}
