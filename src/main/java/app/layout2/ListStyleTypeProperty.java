package app.layout2;

/**
 * Describes the CSS list-style-type property: inherited, initially disc, one of the marker
 * keywords or none.
 */
final class ListStyleTypeProperty extends AttributeBase {
    ListStyleTypeProperty() {
        super("list-style-type", true, CssValue.DISC,
                MatcherFactory.anyOf(CssValue.DISC, CssValue.CIRCLE, CssValue.SQUARE, CssValue.DECIMAL, CssValue.LOWER_ALPHA, CssValue.UPPER_ALPHA, CssValue.LOWER_ROMAN, CssValue.UPPER_ROMAN, CssValue.NONE));
    }
}
