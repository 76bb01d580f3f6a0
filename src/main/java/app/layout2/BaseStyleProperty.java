/*
 * Base for properties whose default is the medium keyword, matched against thin, medium, thick or
 * a length.
 */
package app.layout2;

abstract class BaseStyleProperty extends AttributeBase {
	protected BaseStyleProperty(String name) {
		super(name, false, CssValue.MEDIUM, MatcherFactory.allOf(MatcherFactory.anyOf(CssValue.THIN, CssValue.MEDIUM, CssValue.THICK), MatcherFactory.ANY_LENGTH));
	}
}
