/*
 * Declares the vertical-align CSS property, with a baseline default and a matcher for the listed
 * keywords, and maps the first token onto a vertical alignment code when that token's type is 0.
 */
package app.layout2;

final class VerticalAlignProperty extends AttributeBase {
	VerticalAlignProperty() {
		super("vertical-align", false, CssValue.BASELINE, MatcherFactory.allOf(MatcherFactory.anyOf(CssValue.BASELINE, CssValue.SUB, CssValue.SUPER, CssValue.TOP, CssValue.TEXT_TOP, CssValue.MIDDLE, CssValue.BOTTOM, CssValue.TEXT_BOTTOM), MatcherFactory.HEAVY, MatcherFactory.BOLD));
	}
	@Override
	final void visitText(ValueList tokens, SettingsAccessor settings) {
		tokens.getCount();
		CssValue first = tokens.first();
		// Tokens of any other type leave the settings unchanged. Top gives 0, baseline and bottom
		// give 2, and any other keyword, e.g. middle or sub, gives 1.
		if (first.getType() == 0) {
			if (first.isEqualTo(CssValue.BASELINE)) {
				settings.setVerticalAlignment(2);
				return;
			}
			if (first.isEqualTo(CssValue.TOP)) {
				settings.setVerticalAlignment(0);
				return;
			}
			if (!first.isEqualTo(CssValue.CENTER) && first.isEqualTo(CssValue.BOTTOM)) {
				settings.setVerticalAlignment(2);
				return;
			}
			settings.setVerticalAlignment(1);
		}
	}
}
