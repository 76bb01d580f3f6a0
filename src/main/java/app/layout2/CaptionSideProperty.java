/*
 * Defines caption-side, defaulting to top and matching only top or bottom.
 */
package app.layout2;

final class CaptionSideProperty
extends AttributeBase {
    CaptionSideProperty() {
        super("caption-side", true, CssValue.TOP, MatcherFactory.anyOf(CssValue.TOP, CssValue.BOTTOM));
    }
}
