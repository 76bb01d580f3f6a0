package app.layout2;

/**
 * Describes the CSS margin-top property: not inherited, initially 0, a length or percentage of
 * either sign, or auto.
 */
final class MarginTopProperty extends AttributeBase {
    MarginTopProperty() {
        super("margin-top", false, CssValue.ZERO_LENGTH,
                MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE, MatcherFactory.single(CssValue.AUTO)));
    }
}
