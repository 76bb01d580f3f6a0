/*
 * CSS unicode-bidi attribute, defaulting to normal and accepting normal, embed or bidi-override.
 */
package app.layout2;

final class UnicodeBidiProperty extends AttributeBase {

	UnicodeBidiProperty() {
		super("unicode-bidi", false, CssValue.NORMAL,
				MatcherFactory.anyOf(CssValue.NORMAL,
						CssValue.EMBED, CssValue.BIDI_OVERRIDE));
	}
}
