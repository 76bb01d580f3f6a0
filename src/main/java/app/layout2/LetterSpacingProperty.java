package app.layout2;

/**
 * Describes the CSS letter-spacing property: inherited, initially normal, a length of either sign
 * or normal.
 */
final class LetterSpacingProperty extends AttributeBase {
    LetterSpacingProperty() {
        super("letter-spacing", true, CssValue.NORMAL,
                MatcherFactory.allOf(MatcherFactory.single(CssValue.NORMAL), MatcherFactory.ANY_TYPE));
    }
}
