package app.layout2;

/**
 * The overflow property: visible, hidden, scroll or auto.
 */
final class FloatControl extends AttributeBase {
    FloatControl() {
        super("overflow", false, CssValue.VISIBLE, MatcherFactory.anyOf(CssValue.VISIBLE, CssValue.HIDDEN, CssValue.SCROLL, CssValue.AUTO));
    }
}
