package app.layout2;

/**
 * Describes the CSS float property: not inherited, initially none, one of none, left or right.
 */
final class FloatProperty extends AttributeBase {
    FloatProperty() {
        super("float", false, CssValue.NONE, MatcherFactory.anyOf(CssValue.NONE, CssValue.LEFT, CssValue.RIGHT));
    }
}
