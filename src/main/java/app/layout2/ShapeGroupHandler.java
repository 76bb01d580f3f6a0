/*
 * Handles RTF destination 266. onElement starts a new StyleState entry; \ipgp and \itap set its
 * color index and spacing, and other control words go to shapeHandler, then objectHandler.
 * flushPending upgrades the entry's text properties, moves four of them to new keys, applies
 * defaults and adds the entry to the document's event hub.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class ShapeGroupHandler extends DestinationState implements PropertyPair2 {

  private static final StringIndexMap2 keywordTable =
      new StringIndexMap2("\\ipgp", "\\itap");

  /**
   * Null until onElement runs for destination 266; getSecondary, onStart and flushPending all
   * dereference it.
   */
  private StyleState pictureTable;
  private ParagraphHandler shapeHandler;
  private BorderProcessor objectHandler;

  ShapeGroupHandler(DocumentModel document) {
    super(document);
    shapeHandler = new ParagraphHandler(document, this);
    objectHandler = new BorderProcessor(document);
  }

  private static void setPropertyFrom(PropertySet4 svalue, int fromKey, int toKey) {
    // Copies the local value from fromKey to toKey, then deletes fromKey. Example: 1160 becomes
    // 1592.
    svalue.setValue2(toKey, svalue.getLocal(fromKey));
    svalue.delete(fromKey);
  }

  @Override
  public final RunSource getPrimary() {
    // Only the secondary property set is offered to the sub-handlers.
    return null;
  }

  @Override
  public final DocumentProperties getSecondary() {
    return pictureTable.getTextProperties();
  }

  @Override
  final void onStart(CssTokenBuffer token) {
    switch (keywordTable.indexOf(token.getStringValue())) {
      case 0:
        pictureTable.setColorIndex(token.parseNumber());
        break;
      case 1:
        pictureTable.setSpacing(token.parseNumber());
        break;
      default:
        // objectHandler is tried only when shapeHandler declines, and its result is ignored.
        if (!shapeHandler.matches(token)) {
          objectHandler.matches(token);
        }
        break;
    }
  }

  @Override
  final void flushPending() {
    int dest = getDestination().getIndex();
    if (dest != 266) {
      return;
    }
    // The upgrade runs before the key moves, so the upgraded values are the ones moved.
    LegacyCompatibilityUpgrader.upgradeOne(pictureTable.getTextProperties());
    setPropertyFrom(pictureTable.getTextProperties(), 1160, 1592);
    setPropertyFrom(pictureTable.getTextProperties(), 1150, 1593);
    setPropertyFrom(pictureTable.getTextProperties(), 1200, 1594);
    setPropertyFrom(pictureTable.getTextProperties(), 1220, 1595);
    pictureTable.applyDefaults();
    getDocument().getEventHub().add(pictureTable);
  }

  @Override
  final DestinationState selectChild(IndexedName2 destType) {
    int elementIndex = destType.getIndex();
    if (elementIndex != 266) {
      return null;
    }
    return this;
  }

  @Override
  final void onElement(CssTokenBuffer token) {
    if (getDestination().getIndex() != 266) {
      return;
    }
    // Start a new entry
    pictureTable = new StyleState(
        getDocument().getEventHub().size() + 1);
  }
}
