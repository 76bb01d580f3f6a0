package app.layout2;

/**
 * Describes the CSS min-width property: not inherited, initially 0, a non-negative length or
 * percentage.
 */
final class MinWidthProperty extends AttributeBase {
    MinWidthProperty() {
        super("min-width", false, CssValue.ZERO_LENGTH,
                MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY));
    }
}
