/*
 * Declares the text-indent attribute with CssValue.ZERO_LENGTH and an allOf matcher over HEAVY and
 * ANY_TYPE.
 */
package app.layout2;

final class TextIndentProperty extends AttributeBase
{
    TextIndentProperty()
    {
        super("text-indent",
            true,
            CssValue.ZERO_LENGTH,
            MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE));
    }
}
