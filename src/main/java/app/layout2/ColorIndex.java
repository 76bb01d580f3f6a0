package app.layout2;

/**
 * The z-index property: a number or auto.
 */
final class ColorIndex extends AttributeBase {
    ColorIndex() {
        super("z-index", false, CssValue.AUTO, MatcherFactory.allOf(MatcherFactory.LIGHT, MatcherFactory.anyOf(CssValue.AUTO)));
    }
}
