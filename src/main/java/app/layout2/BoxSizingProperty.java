/*
 * Declares the box-sizing attribute, defaulting to content-box and accepting content-box,
 * padding-box or border-box.
 */
package app.layout2;

final class BoxSizingProperty extends AttributeBase {
    BoxSizingProperty() {
        super("box-sizing", true, CssValue.CONTENT_BOX, MatcherFactory.anyOf(CssValue.CONTENT_BOX, CssValue.PADDING_BOX, CssValue.BORDER_BOX));
    }
}
