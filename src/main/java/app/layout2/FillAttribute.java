package app.layout2;

/**
 * The SVG fill property: a color, a url or none, black by default; inherited.
 */
final class FillAttribute extends AttributeBase {
    FillAttribute() {
        super("fill", true, new ColorValue(app.core.Color2.BLACK), MatcherFactory.allOf(MatcherFactory.EXTENDED, MatcherFactory.MEDIUM, MatcherFactory.anyOf(CssValue.NONE)));
    }
}
