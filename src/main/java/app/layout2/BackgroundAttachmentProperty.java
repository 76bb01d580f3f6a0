package app.layout2;

final class BackgroundAttachmentProperty extends AttributeBase {
   BackgroundAttachmentProperty() {
      // Only scroll and fixed are matched; scroll is also given as the default.
      super("background-attachment", false, CssKeywords.SCROLL, MatcherFactory.anyOf(CssKeywords.SCROLL, CssKeywords.FIXED));
   }
}
