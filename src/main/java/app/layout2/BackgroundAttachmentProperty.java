/*
 * Declares "background-attachment", which accepts scroll or fixed and uses scroll as its initial
 * value.
 */
package app.layout2;

final class BackgroundAttachmentProperty extends AttributeBase {
   BackgroundAttachmentProperty() {
      super("background-attachment", false, CssValue.SCROLL, MatcherFactory.anyOf(CssValue.SCROLL, CssValue.FIXED));
   }
}
