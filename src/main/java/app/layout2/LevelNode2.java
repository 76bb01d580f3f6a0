/*
 * A field whose state is loaded from its result object when initState runs: whether the first
 * section has a non-empty formatted name, the content node range, and a level from the \l switch.
 * getOwner and findChild work on that content, and findChild inserts a bookmark start and end
 * around it. Several interface methods are deprecated and return fixed values or throw
 * IllegalStateException.
 */
package app.layout2;

import app.core.NullableInt32;
import app.core.StringIndexMap2;

public final class LevelNode2 extends FieldBase implements LevelledElement, NameResolver2 {
  private static final StringIndexMap2 ESCAPES = new StringIndexMap2(new String[] {"\\n", "\\f", "\\l"});
  private NodeRange content;
  private int level;
  private boolean hasContent;

  private void loadLevel() {
    FieldValueHolder title = getResultObject().getSection(0);
    hasContent = title != null && title.formatName(true).length() > 0;
    content = getResultObject().getRange();

    if (hasLevelAttr()) {
      int levelObject = getLevelAttr().getValueOrDefault(1);
      // An absent value, or one PageRange.isValidPage rejects, gives level 1.
      level = PageRange.isValidPage(levelObject) ? levelObject : 1;
    } else {
      level = 1;
    }
  }

  /**
   * When finished is true the node goes after current; otherwise it goes before current. In both
   * cases it is inserted under current's parent.
   */
  private static void linkTo(Node2 node, Node2 current, boolean finished) {
    if (finished) {
      current.getParentNode().insertAfter(node, current);
    } else {
      current.getParentNode().insertBefore(node, current);
    }
  }

  private NodeRange nonEmptyContent() {
    // The range start is trimmed only when the range is returned. No title, or an empty range,
    // gives null, which both callers pass on as null.
    if (hasContent && !content.isEmpty()) {
      content.trimStart();
      return content;
    }

    return null;
  }

  private NullableInt32 getLevelAttr() {
    return getResultObject().getDecimal("\\l");
  }

  private boolean hasLevelAttr() {
    return getResultObject().contains("\\l");
  }

  @Override
  @Deprecated
  public final boolean isExpanded() {
    return false;
  }

  @Override
  @Deprecated
  public final int getOrder() {
    throw new IllegalStateException();
  }

  @Override
  @Deprecated
  public final int lookupIndex(String key) {
    // Maps \n to 1, maps \f and \l to 2, and maps any other key to 0.
    int verb = ESCAPES.indexOf(key);
    switch (verb) { 
      case 0: 
        return 1;
      default: 
        break;
      case 1: 
      case 2: 
        return 2;
    } 
    return 0;
  }

  @Override
  @Deprecated
  public final String getTitle() {
    throw new IllegalStateException();
  }

  @Override
  @Deprecated
  public final StyledBox getOwner() {
    NodeRange range = nonEmptyContent();

    if (range == null) {
      return null;
    }

    return (StyledBox) range.getStartPos().getElement().getAncestorOfType(8);
  }

  @Override
  @Deprecated
  public final NodeRange findChild(String finish) {
    NodeRange found = nonEmptyContent();

    if (found == null) {
      return null;
    }

    Document document = getStartNode().requireMainDocument();
    BookmarkField start = new BookmarkField(document, finish);
    // The start marker goes after the start element when that position flows forward. The end
    // marker goes after the end element unless that position flows backward, in which case it goes
    // before.
    linkTo(start, found.getStartPos().getElement(), found.getStartPos().isFlowForward());
    NamedOption2 end = new NamedOption2(document, finish);
    linkTo(end, found.getEndPos().getElement(), !found.getEndPos().isFlowBackward());
    return BookmarkRange.computeRange(start, end);
  }

  public final String getFormatText() {
    return getResultObject().getValue("\\f", false);
  }

  @Override
  @Deprecated
  public final int getLevel() {
    return level;
  }

  final NodeRange getContent() {
    return content;
  }

  @Override
  @Deprecated
  public final boolean isLeaf() {
    return true;
  }

  @Override
  @Deprecated
  public final NodeRange getRoot() {
    return null;
  }

  @Override
  public final boolean isVisible() {
    // Visibility depends only on whether the \n switch is present.
    return getResultObject().contains("\\n");
  }

  @Override
  final void initState(GroupNode2 parent, ElementNode2 subNode, FlaggedShape level) {
    super.initState(parent, subNode, level);
    loadLevel();
  }

  @Override
  @Deprecated
  public final int indexOfChild(String child) {
    throw new IllegalStateException();
  }

}
