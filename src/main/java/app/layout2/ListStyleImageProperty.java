package app.layout2;

/**
 * The list-style-image property: a url or none; inherited.
 */
final class ListStyleImageProperty extends AttributeBase {
    ListStyleImageProperty() {
        super("list-style-image", true, CssValue.NONE, MatcherFactory.allOf(MatcherFactory.MEDIUM, MatcherFactory.anyOf(CssValue.NONE)));
    }
}
