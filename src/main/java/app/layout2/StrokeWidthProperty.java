/*
 * Declares stroke-width, defaulting to CSS length 1.0, matched by heavy, light and bold.
 */
package app.layout2;

final class StrokeWidthProperty extends AttributeBase
{
    StrokeWidthProperty() {
        super("stroke-width",true, new CssLengthValue(1.0), MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.LIGHT, MatcherFactory.BOLD));
    }
}
