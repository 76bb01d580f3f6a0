package app.layout2;

/**
 * Attribute whose value is one of a fixed set of keywords, defaulting to
 * {@link app.layout2.CssValue#NONE}.
 */
abstract class StyleBase extends AttributeBase {
    /**
     * Creates the attribute with the given {@code name}.
     */
    protected StyleBase(String name) {
        // The default NONE is itself one of the ten accepted keywords.
        super(name, false, CssValue.NONE, MatcherFactory.anyOf(CssValue.NONE, CssValue.HIDDEN, CssValue.DOTTED, CssValue.DASHED, CssValue.SOLID, CssValue.DOUBLE, CssValue.GROOVE, CssValue.RIDGE, CssValue.INSET, CssValue.OUTSET));
    }
}
