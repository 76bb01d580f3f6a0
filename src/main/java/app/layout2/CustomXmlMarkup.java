/*
 * Parses a customXml element. It first posts a layout event saying custom XML is unsupported, then
 * walks the element's children. A customXmlPr child is skipped. Every other child goes to one of
 * four processors, chosen by the markupLevel fixed at construction.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class CustomXmlMarkup {

  private static final StringIndexMap2 customXmlKey =
      new StringIndexMap2("customXmlPr");
  private BodyElementDispatcher2 owner;
  /**
   * Valid values run from 1 to 4. Any other value throws IllegalStateException at the first child
   * that is not customXmlPr.
   */
  private int markupLevel;
  /**
   * Read only by levels 3 and 4. The two-argument constructor leaves it null.
   */
  private ParseContext customXmlPart;

  CustomXmlMarkup(BodyElementDispatcher2 owner, int markupLevel) {
    this(owner, markupLevel, null);
  }

  CustomXmlMarkup(BodyElementDispatcher2 owner, int markupLevel,
      ParseContext customXmlPart) {
    this.owner = owner;
    this.markupLevel = markupLevel;
    this.customXmlPart = customXmlPart;
  }

  private void writeMarkup(ScoreLayoutBase layoutContext) {
    switch (markupLevel) {
      case 1:
        owner.onEnter(layoutContext);
        break;
      case 2:
        ServiceLocator.getContentParser().parseUnknown(layoutContext);
        break;
      case 3:
        BodyElementProcessor.processElement(layoutContext, customXmlPart);
        break;
      case 4:
        CustomXmlReader.processRowChild(layoutContext, customXmlPart);
        break;
      default:
        throw new IllegalStateException("Unexpected custom XML markup level.");
    }
  }

  final void parse(ScoreLayoutBase layoutContext) {
    // Posted once per call, before any child is read, so even an empty element produces the event.
    layoutContext.postLayoutEvent(1,
        9, "Violation of i4i's patent #5,787,449. " +
            "Custom xml will no longer be supported.");
    TokenReader reader = layoutContext.getFonts();
    reader.moveToElement();
    while (reader.readChildOf("customXml")) {
      // Index 0 is customXmlPr, which is skipped. Any other index, including one for an unlisted
      // name, goes to writeMarkup.
      switch (customXmlKey.indexOf(reader.nextToken())) {
        case 0:
          break;
        default:
          writeMarkup(layoutContext);
          break;
      }
    }
  }
}
