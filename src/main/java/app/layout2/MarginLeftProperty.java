package app.layout2;

/**
 * Describes the CSS margin-left property: not inherited, initially 0, a length or percentage of
 * either sign, or auto.
 */
final class MarginLeftProperty extends AttributeBase {
    MarginLeftProperty() {
        super("margin-left", false, CssValue.ZERO_LENGTH,
                MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE, MatcherFactory.single(CssValue.AUTO)));
    }
}
