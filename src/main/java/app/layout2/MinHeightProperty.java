package app.layout2;

/**
 * Describes the CSS min-height property: not inherited, initially 0, a non-negative length or
 * percentage.
 */
final class MinHeightProperty extends AttributeBase {
    MinHeightProperty() {
        super("min-height", false, CssValue.ZERO_LENGTH,
                MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY));
    }
}
