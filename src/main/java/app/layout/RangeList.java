/*
 * A list of ParentNode ranges ordered by first and last. claimRange finds a value by binary search
 * and carves a node covering exactly that value.
 */
package app.layout;

import java.util.ArrayList;

class RangeList extends ArrayList {

  /**
   * Returns the single-value entry for {@code x}, splitting a covering range
   * or inserting a new entry in sorted position when needed.
   */
  ParentNode claimRange(final int x) {
    if (this.size() == 0) {
      final ParentNode entry = new ParentNode(x);
      this.add(entry);
      return entry;
    }

    int lowerIdx = 0;
    int upperIdx = this.size() - 1;
    int itemIdx = 0;
    ParentNode tmp = null;

    while (lowerIdx <= upperIdx) {
      itemIdx = (lowerIdx + upperIdx) / 2;
      tmp = (ParentNode) this.get(itemIdx);
      if (x > tmp.last) {
        lowerIdx = itemIdx + 1;
      } else if (x < tmp.first) {
        upperIdx = itemIdx - 1;
      } else {
        // For example, range 3..8 with x 5 yields a head of 3..4, the original node narrowed to
        // 5..5 and a tail of 6..8, each new piece inheriting from the original.
        int diff = x - tmp.first;
        if (diff > 0) {
          final ParentNode head = new ParentNode(tmp.first);
          head.last = head.first + diff - 1;
          head.inherit(tmp);
          this.add(itemIdx, head);
          itemIdx++;
        }

        diff = tmp.last - x;
        if (diff > 0) {
          final ParentNode tail = new ParentNode(x + 1);
          tail.last = tail.first + diff - 1;
          tail.inherit(tmp);
          itemIdx++;
          this.add(itemIdx, tail);
        }

        tmp.first = x;
        tmp.last = x;

        return tmp;
      }
    }

    // When no range covers x, itemIdx is the last probed slot. It moves one right when that node
    // starts below x, which keeps the list ordered.
    if ((tmp != null) && (tmp.first < x)) {
      itemIdx = itemIdx + 1;
    }

    final ParentNode sn = new ParentNode(x);
    this.add(itemIdx, sn);
    return sn;
  }

}
