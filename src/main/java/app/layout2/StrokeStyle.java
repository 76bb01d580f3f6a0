/*
 * Defines the "stroke" attribute with default NONE, accepted by the normal, extended and medium
 * matchers.
 */
package app.layout2;

final class StrokeStyle extends AttributeBase
{
    StrokeStyle()
    {
        super("stroke", true, CssValue.NONE, MatcherFactory.allOf(MatcherFactory.NORMAL, MatcherFactory.EXTENDED, MatcherFactory.MEDIUM));
    }
}
