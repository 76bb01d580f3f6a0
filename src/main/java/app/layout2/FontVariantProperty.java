package app.layout2;

/**
 * Describes the CSS font-variant property: inherited, initially normal, normal or small-caps.
 */
final class FontVariantProperty extends AttributeBase {
    FontVariantProperty() {
        super("font-variant", true, CssValue.NORMAL, MatcherFactory.anyOf(CssValue.NORMAL, CssValue.SMALL_CAPS));
    }
}
