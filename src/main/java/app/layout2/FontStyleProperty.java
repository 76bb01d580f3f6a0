/*
 * Defines the font-style attribute with default normal, matching only normal, italic or oblique.
 */
package app.layout2;

final class FontStyleProperty extends AttributeBase {
    FontStyleProperty() {
        super("font-style", true, CssValue.NORMAL, MatcherFactory.anyOf(CssValue.NORMAL, CssValue.ITALIC, CssValue.OBLIQUE));
    }
}
