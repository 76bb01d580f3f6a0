package app.layout2;

/**
 * The SVG stroke property: a color, a url or none; inherited.
 */
final class StrokeFillProperty extends AttributeBase {
    StrokeFillProperty() {
        super("stroke", true, CssValue.NONE, MatcherFactory.allOf(MatcherFactory.EXTENDED, MatcherFactory.MEDIUM, MatcherFactory.anyOf(CssValue.NONE)));
    }
}
