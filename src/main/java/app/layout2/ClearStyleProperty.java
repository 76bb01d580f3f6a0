/*
 * Clear attribute defaulting to NONE, matching any of NONE, LEFT, RIGHT, BOTH.
 */
package app.layout2;

final class ClearStyleProperty extends AttributeBase {
	ClearStyleProperty() {
		super("clear", false, CssValue.NONE,
				MatcherFactory.anyOf(CssValue.NONE, CssValue.LEFT, CssValue.RIGHT, CssValue.BOTH));
	}
}
