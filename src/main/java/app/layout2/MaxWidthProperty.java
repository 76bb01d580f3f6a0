package app.layout2;

/**
 * Describes the CSS max-width property: not inherited, initially none, a non-negative length or
 * percentage, or none.
 */
final class MaxWidthProperty extends AttributeBase {
    MaxWidthProperty() {
        super("max-width", false, CssValue.NONE,
                MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY, MatcherFactory.single(CssValue.NONE)));
    }
}
