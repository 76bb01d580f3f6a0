package app.layout2;

/**
 * Describes the CSS height property: not inherited, initially auto, a non-negative length,
 * percentage or auto.
 */
final class HeightProperty extends AttributeBase {
    HeightProperty() {
        super("height", false, CssValue.AUTO,
                MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY, MatcherFactory.anyOf(CssValue.AUTO)));
    }
}
