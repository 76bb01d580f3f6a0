/*
 * Declares stroke-linecap with butt as the default, accepting butt, round or square.
 */
package app.layout2;

final class StrokeLinecapAttribute extends AttributeBase {

    StrokeLinecapAttribute() {
        super("stroke-linecap", true, CssValue.BUTT, MatcherFactory.anyOf(
            CssValue.BUTT, CssValue.ROUND, CssValue.SQUARE));
    }
}
