/*
 * Handles an RTF list level destination. Keywords from levelKeywords set fields on levelProps, and
 * any other control word is offered to numberHandler, then textHandler. For destination 65,
 * onElement creates levelProps when needed and flushPending removes some properties. Destinations
 * 66 and 67 stay with this same state, and their text is processed in onEnd: 66 stores the level
 * text and 67 checks it against the stored name.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class ListLevelHandler extends DestinationState 
    implements PropertyPair2 {

  /**
   * The onStart switch depends on these positions. For example, entries 0 and 1 both go to
   * setKind, so inserting or reordering an entry shifts every case after it.
   */
  private static final StringIndexMap2 levelKeywords =
      new StringIndexMap2("\\levelnfc", "\\levelnfcn", "\\leveljc",
        "\\leveljcn", "\\levelstartat", "\\levelold", "\\levelprev",
        "\\levelprevspace", "\\levelindent", "\\levelspace",
        "\\levelfollow", "\\levellegal", "\\levelnorestart",
        "\\levelpicture");
  private RtfControlHandler textHandler;
  private ParagraphHandler numberHandler;
  private ParagraphFormat levelProps;
  /**
   * Set only by the ItemList10 constructor. The ParagraphFormat constructor sets levelProps
   * instead and leaves this null.
   */
  private ItemList10 listContext;

  private ListLevelHandler(DocumentModel owner) {
    super(owner);
    this.textHandler = new RtfControlHandler(owner, this);
    this.numberHandler = new ParagraphHandler(owner, this);
  }

  ListLevelHandler(DocumentModel owner, ParagraphFormat levelProps) {
    this(owner);
    this.levelProps = levelProps;
  }

  ListLevelHandler(DocumentModel owner, ItemList10 listContext) {
    this(owner);
    this.listContext = listContext;
  }

  /**
   * Treats each character's code as a 1-based position in the current name, and every position
   * must hold a control character. Example: a character with code 3 checks name.charAt(2), which
   * needs a name at least 3 long. Empty text returns true.
   */
  private boolean isValidLevelText(CssTokenBuffer token) {
      String textString = token.getTextWithoutTerminator();
    String name = levelProps.getName();
    for (int i = 0; i < textString.length(); i++) {
        char ch = textString.charAt(i);
      int index = ch - 1;
      // A character code of 0 gives index -1 and fails the check.
      if (index < 0 || index > name.length() - 1) {
        return false;
      }
      if (!ParagraphFormat.isControlChar(
          name.charAt(index))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The first character's code is a length. The text after it is taken up to that length, capped
   * by how many characters remain. Example: a first character of code 5 followed by two characters
   * gives min(5, 2) = 2, so both are kept.
   */
  private void setLevelText(CssTokenBuffer token) {
      String levelText = token.getTextWithoutTerminator();
    if (StringUtils3.isNotEmpty(levelText)) {
      char lengthToken = levelText.charAt(0);
      int textLength =
          Math.min(lengthToken, levelText.length() - 1);
      levelProps.setNameIfValid(
          levelText.substring(1, textLength + 1));
    }
  }

  private boolean handleSubLevel(CssTokenBuffer token) {
    // numberHandler gets the first chance; textHandler is tried only if it declines.
    if (numberHandler.matches(token)) {
      return true;
    }
    if (textHandler.matches(token)) {
      return true;
    }
    return false;
  }

  @Override
  public final RunSource getPrimary() {
    // The sub-handlers were given this object at construction. This getter and getSecondary expose
    // levelProps' tab stops and spacing, and both need levelProps to exist.
    return levelProps.getTabStops();
  }

  @Override
  public final DocumentProperties getSecondary() {
    return levelProps.getSpacing();
  }

  @Override
  final void onStart(CssTokenBuffer token) {
    switch (levelKeywords.indexOf(token.getStringValue())) {
      case 0:
      case 1:
        levelProps.setKind(token.parseNumber());
        break;
      case 2:
      case 3:
        levelProps.setOutlineLevel(token.parseNumber());
        break;
      case 4:
        levelProps.setLineSpacingSafe(
            token.parseNumber());
        break;
      case 5:
        levelProps.setLegacy(
            token.startsWithNonZero());
        break;
      case 6:
        levelProps.setSuppressHyphen(
            token.startsWithNonZero());
        break;
      case 7:
        levelProps.setPageBreakBefore(
            token.startsWithNonZero());
        break;
      case 8:
        levelProps.setRightIndent(token.parseNumber());
        break;
      case 9:
        levelProps.setFirstLine(token.parseNumber());
        break;
      case 10:
        levelProps.setLeftIndent(token.parseNumber());
        break;
      case 11:
        levelProps.setKeepTogether(
            token.startsWithNonZero());
        break;
      case 12:
        // A zero value leaves the list level unchanged; only a non-zero value sets it to -1.
        if (token.startsWithNonZero()) {
            levelProps.setListLevel(-1);
        }
        break;
      case 13:
        levelProps.setListId(token.parseNumber());
        break;
      default:
        // A token that neither sub-handler matches is passed to markHandled.
        if (!handleSubLevel(token)) {
            markHandled(token);
        }
        break;
    }
  }

  @Override
  final void onEnd(CssTokenBuffer token) {
    // Only destinations 66 and 67 act here; any other index does nothing.
    int dest = getDestination().getIndex();
    switch (dest) {
      case 66:
        setLevelText(token);
        break;
      case 67:
        if (!isValidLevelText(token)) {
          // Text that fails validation clears the name to an empty string.
          levelProps.setName("");
        }
        break;
    }
  }

  @Override
  final void flushPending() {
    if (getDestination().getIndex() == 65) {
      // For destination 65, a spacing value under key 1000 is moved into the style index and then
      // deleted. Tab stop keys 370 and 360 are removed before the base class flushes.
      if (levelProps.getSpacing().hasValue(1000)) {
        levelProps.setStyleIndex(
            levelProps.getSpacing().getCellOffset());
        levelProps.getSpacing()
            .delete(1000);
      }
      levelProps.getTabStops().delete(370);
      levelProps.getTabStops().delete(360);
    }
    super.flushPending();
  }

  @Override
  final DestinationState selectChild(IndexedName2 destType) {
    int destIndex = destType.getIndex();
    // Returning this keeps destinations 66 and 67 on this handler, so their text reaches onEnd.
    // Null is returned for any other destination.
    if (destIndex != 66 && destIndex != 67) {
      return null;
    }
    return this;
  }

  @Override
  final void onElement(CssTokenBuffer token) {
    if (getDestination().getIndex() != 65) {
      return;
    }
    // Created at most once per handler, with the list's current count as its index, and appended
    // so that it takes the next position.
    if (levelProps == null) {
      levelProps = new ParagraphFormat(
          getDocument(), listContext.getCount());
      listContext.add(levelProps);
    }
  }
}
