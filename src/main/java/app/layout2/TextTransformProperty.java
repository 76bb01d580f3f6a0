/*
 * Defines text-transform with a default of none, accepting capitalize, uppercase, lowercase or
 * none.
 */
package app.layout2;

final class TextTransformProperty
extends AttributeBase {
    TextTransformProperty() {
        super("text-transform", true, CssValue.NONE, MatcherFactory.anyOf(CssValue.CAPITALIZE, CssValue.UPPERCASE, CssValue.LOWERCASE, CssValue.NONE));
    }
}
