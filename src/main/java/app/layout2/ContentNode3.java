/*
 * A content node of kind 3 that sits in a parent list and records a level and an index. Its
 * leading, separator and body extraction return empty strings, while its marker keeps one trailing
 * whitespace character. canContain decides, by the incoming node's type, whether to adopt the
 * node, fold it into neighbours, or refuse it. Several helpers walk ancestors or earlier siblings
 * of types 25 and 26 to place the item within nesting.
 */
package app.layout2;

import app.core.Casts;
import app.core.CharUtils;
import app.core.Lists;
import app.core.StringUtils2;

abstract class ContentNode3 extends ContainerNode2 {
  abstract int getNestingDepth();

  private int level2, index;

  protected final void setIndex(int index2) {
    index = index2;
  }

  /**
   * Climbs through ancestors of type 25 or 26 for as long as the current node is not first,
   * stopping early when no such ancestor exists. It returns the parent list of the last node
   * reached.
   */
  final ContainerNode2 findOwner() {
    ContentNode2 node = this;
    while (!node.isFirst()) {
      ContentNode2 next = (ContentNode3) node.findParentWithType((byte) 25, (byte) 26);
      if (next == null) {
        break;
      }
      node = next;
    }
    return node.getParentList();
  }

  protected final void setLevel2(int level2) {
    this.level2 = level2;
  }

  @Override
  protected final String extractLeading(String text, int end2) {
    return "";
  }

  @Override
  protected final String extractSeparator(String format, int tagLength, int beforeLength) {
    return "";
  }

  @Override
  final boolean canContain(ContentNode2 node) {
    switch (node.getType()) {
    case 20:
      return true;
    case 11:
      // Type 11 does not add the node itself. It is accepted only when a first child exists that
      // is not type 12, and then a fresh ScanState row is appended.
      if (!isEmpty() && getChild(0).getType() != 12) {
        ScanState row = new ScanState();
        addChild(row);
        row.showKindSeventeen();
        return true;
      }
      return false;
    case 12:
      // A type 12 node arriving while this item is empty is not added. Instead this item's marker
      // is appended to the previous sibling's text parts and the level is set to 1. Without a
      // previous ContentNode, the node is added as usual.
      if (isEmpty()) {
        ContentNode content = Casts.cast(previousSibling(), ContentNode.class);
        if (content != null) {
          content.reset();
          Lists.addAndGetIndex(content.getTextParts(), getMarker());
          setLevel(1);
          return true;
        }
      }
      addChild(node);
      return true;
    case 16:
      // A RuleMarker with a count of 0 is accepted but dropped, so the caller still sees true.
      if (((RuleMarker) node).getCount() > 0) {
        addChild(node);
      }
      return true;
    default:
      // Any other type is taken only at level 3; otherwise it is refused.
      if (getLevel() == 3) {
        showKindSeventeen();
        addChild(node);
        return true;
      }
      return false;
    }
  }

  /**
   * True when no sibling of type 25 or 26 comes before this node in its parent list; if this node
   * is absent from that list, the whole list is checked.
   */
  final boolean isFirstOfKind() {
    for (ContentNode2 node : getParentList()) {
      if (node == this) {
        break;
      }
      if (node.getType() == 26 || node.getType() == 25) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected final String extractBody(String text, int start, int end) {
    return "";
  }

  @Override
  protected final String extractMarker(String format, int tagLength) {
    String str = super.extractMarker(format, tagLength);
    // Only the single character right after the marker is added, and only if it is whitespace. For
    // example, format "-  x" with tagLength 0 and marker "-" gives "- ".
    if (str.length() > 0 && (tagLength + str.length()) < format.length()) {
      char chr = format.charAt(tagLength + str.length());
      if (CharUtils.isWhitespace(chr)) {
        str = StringUtils2.format("{0}{1}", str, Character.valueOf(chr));
      }
    }
    return str;
  }

  @Override
  final int getKind() {
    return 3;
  }

  final int getIndex() {
    return index;
  }

  /**
   * Counts ancestors of type 25 or 26, so an item with none returns 0.
   */
  final int countSiblings() {
    int count = 0;
    ContentNode2 node = findParentWithType((byte) 25, (byte) 26);
    while (node != null) {
      ++count;
      node = node.findParentWithType((byte) 25, (byte) 26);
    }
    return count;
  }

  /** The column where the item's content starts: its indent plus its marker and the space after it. */
  final int getIndentWidth() {
    return leadingWidth() + markerWidth();
  }

  final int getLevel2() {
    return level2;
  }

  /**
   * Whether the item's marker line held no text: such an item takes a following line only once it
   * has content of its own.
   */
  final boolean requiresContent() {
    return StringUtils2.isBlank(getBodyText());
  }
}
