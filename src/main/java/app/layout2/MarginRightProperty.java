package app.layout2;

/**
 * Describes the CSS margin-right property: not inherited, initially 0, a length or percentage of
 * either sign, or auto.
 */
final class MarginRightProperty extends AttributeBase {
    MarginRightProperty() {
        super("margin-right", false, CssValue.ZERO_LENGTH,
                MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE, MatcherFactory.single(CssValue.AUTO)));
    }
}
