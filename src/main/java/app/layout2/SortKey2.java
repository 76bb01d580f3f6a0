/*
 * Sort key for layout nodes, ordered by primaryKey, then group, then index. The constructor fills
 * primaryKey, margins and indents in one of three ways depending on whether rowRole is zero,
 * negative or positive.
 */
package app.layout2;

import app.core.IntComparator;

final class SortKey2 implements Comparable {
  int leftOffset;
  int topOffset;
  int rowIndex;
  PreferredWidth alignment;
  int index;
  private int group;
  boolean hasBorder;
  int primaryKey;
  int marginLeft;
  int marginTop;
  int indentX;
  int indentY;

  SortKey2(LayoutNode5 node, int index, int group, int rowRole) {
    alignment = PreferredWidth.AUTO;
    this.index = index;
    this.group = group;
    // hasBorder is true whenever the node has a previous sibling.
    hasBorder = node.getPreviousSibling() != null;
    TextProperties2 props = (TextProperties2) node.getProperties();
    if (rowRole == 0) {
      primaryKey = node.getStartOffset();
      alignment = props.getFill();
      // Integer division: a raw 149 / 50 gives 2, and the indents divide once more by 2, giving 1.
      marginLeft = props.getLeftMargin() / 50;
      marginTop = props.getRightMargin() / 50;
      indentX = props.getFontSettings().getSlot(1).getRawValue() / 50 / 2;
      indentY = props.getFontSettings().getSlot(2).getRawValue() / 50 / 2;
    } else if (rowRole < 0) {
      node.resetCachedExtent();
      node.getParentRow();
      LayoutBox row = node.getParentRow();
      primaryKey = row.findPrevInRow();
      marginLeft = 0;
      marginTop = 0;
      indentX = 0;
      indentY = props.getFontSettings().getSlot(1).getRawValue() / 50 / 2;
    } else {
      ((LayoutNode5) node.getContainerNode()).refreshLayout();
      node.getParentRow();
      LayoutBox row = node.getParentRow();
      primaryKey = row.findNextInRow();
      marginLeft = 0;
      marginTop = 0;
      indentX = props.getFontSettings().getSlot(2).getRawValue() / 50 / 2;
      indentY = 0;
    }
  }

  private int compareKeys(SortKey2 other) {
    if (primaryKey != other.primaryKey) {
      return IntComparator.compare(primaryKey, other.primaryKey);
    }
    if (group != other.group) {
      return IntComparator.compare(group, other.group);
    }
    return IntComparator.compare(index, other.index);
  }

  @Override
  public final int compareTo(Object obj) {
    // Throws ClassCastException when compared with anything other than a SortKey2.
    return compareKeys((SortKey2) obj);
  }
}
