package app.layout2;

/**
 * The font-stretch property; only normal is recognised; inherited.
 */
final class FontStretchProperty extends AttributeBase {
    FontStretchProperty() {
        super("font-stretch", true, CssValue.NORMAL, MatcherFactory.anyOf(CssValue.NORMAL));
    }
}
