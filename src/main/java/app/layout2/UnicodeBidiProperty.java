package app.layout2;

final class UnicodeBidiProperty extends AttributeBase {

	UnicodeBidiProperty() {
		// Default is normal. Only normal, embed and bidi-override are accepted.
		super("unicode-bidi", false, CssValues.NORMAL,
				MatcherFactory.anyOf(CssValues.NORMAL,
						CssValues.EMBED, CssValues.BIDI_OVERRIDE));
	}
}
