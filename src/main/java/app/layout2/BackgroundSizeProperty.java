package app.layout2;

/**
 * The background-size property: a length, a percentage or auto.
 */
final class BackgroundSizeProperty extends AttributeBase {
    BackgroundSizeProperty() {
        super("background-size", false, CssValue.AUTO, MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY, MatcherFactory.anyOf(CssValue.AUTO)));
    }
}
