package app.layout2;

/**
 * Describes the SVG fill-rule property: inherited, initially nonzero, nonzero or evenodd.
 */
final class KeyPair extends AttributeBase {
    KeyPair() {
        super("fill-rule", true, CssValue.NONZERO, MatcherFactory.anyOf(CssValue.NONZERO, CssValue.EVENODD));
    }
}
