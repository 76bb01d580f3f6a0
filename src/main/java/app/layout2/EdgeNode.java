/*
 * Models a delimiter run as the span start..end of the parser text. Runs sit in a doubly linked
 * list through the NodeLink methods and are paired with a partner run through a mutual parent
 * field. link pairs two runs and trims the longer one to the shorter's length, returning the rest;
 * rebalance cuts pairs that exceed getLimit and inserts the leftovers through a cursor; detach
 * unpairs and lets each side merge with an adjacent unpaired run. The mark field, exposed as size
 * and setIndex, doubles as the in-list flag: Integer.MIN_VALUE means detached.
 */
package app.layout2;

/**
 * Base class for a run of equal delimiter characters in a text that can be
 * paired with a matching run.
 */
abstract class EdgeNode implements NodeLink, Cloneable {
  private NodeLink prevSibling;
  private NodeLink nextSibling;
  private EdgeNode parent;
  private int mark = Integer.MIN_VALUE;
  private long stamp;
  private int start;
  private int end;
  private String text;
  private int charClass;

  protected EdgeNode(InlineDelimiterParser parser, int extraStart, int maxCount) {
    // The run starts extraStart characters past the parser's end index and spans the count of
    // equal characters, so a start of 10 with 3 matches gives end 12.
    start = parser.getEndIndex() + extraStart;
    int prefix = commonPrefixLength(parser, extraStart, maxCount);
    end = start + prefix - 1;
    text = parser.getText();
    charClass = EscapeUtil.getFlankingKind(currentChar(), nextChar());
  }

  private char currentChar() {
    int pos = start;
    return pos > 0 ? text.charAt(pos - 1) : (char) 11;
  }

  private char nextChar() {
    return end + 1 < text.length() ? text.charAt(end + 1) : (char) 11;
  }

  private EdgeNode copyNode() {
    EdgeNode clone = (EdgeNode) cloneObject();
    clone.parent = null;
    clone.mark = Integer.MIN_VALUE;
    return clone;
  }

  private Object cloneObject() {
    try {
      return clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Counts equal characters from index i of the parser input, capped by maxCount and the input
   * end: for input "***ab", i 0 and maxCount 2, the limit is min(5, 2) = 2 and the result is 2.
   */
  private static int commonPrefixLength(InlineDelimiterParser parser, int i, int maxCount) {
    char ch = parser.getInput().charAt(i);
    int limit = Math.min(parser.getInput().length() - i, maxCount);
    int len = 0;
    while (len < limit && parser.getInput().charAt(i + len) == ch) {
      len++;
    }
    return len;
  }

  /**
   * Shrinks this run to {@code i} characters and returns the rest as a new run,
   * or null if this run is not longer than that.
   */
  private EdgeNode split(int i) {
    if (i >= this.getLength()) {
      return null;
    }
    EdgeNode d = copyNode();
    // Needs a parent, which link sets before splitting. A left child keeps its last i characters,
    // next to its partner, and the copy takes the front: [0,4] split at 2 leaves this [3,4] and
    // returns [0,2]. A right child keeps its first i, so [10,14] keeps [10,11] and returns
    // [12,14].
    if (isLeftChild()) {
      start = (d.end -= i) + 1;
    } else {
      end = (d.start += i) - 1;
    }
    return d;
  }

  private void mergeWith(EdgeNode other) {
    // Only two unpaired runs merge, and only when they touch; this run absorbs the other's span
    // ([3,4] with [5,6] becomes [3,6]), and the other's mark is reset so it reads as detached.
    if (!hasParent() && !other.hasParent()) {
      if (end + 1 == other.start) {
        end = other.end;
        other.mark = Integer.MIN_VALUE;
      }
      if (start - 1 == other.end) {
        start = other.start;
        other.mark = Integer.MIN_VALUE;
      }
    }
  }

  final void rebalance(OrderedListCursor cur) {
    if (!hasParent()) {
      return;
    }
    EdgeNode leftNode = this.isLeftChild() ? this : parent;
    EdgeNode rightNode = this.isLeftChild() ? parent : this;
    // Each round cuts both partners to getLimit characters, inserts the left leftover before the
    // left run and the right leftover after the right run, then pairs the leftovers if possible or
    // else merges them into unpaired neighbours. The loop goes on only while the new left piece is
    // paired and still too long.
    while (leftNode.hasParent() && leftNode.getLength() > getLimit()) {
      cur.seek(leftNode);
      leftNode = leftNode.split(getLimit());
      cur.insertBeforeCurrent(leftNode);
      cur.seek(rightNode);
      rightNode = rightNode.split(getLimit());
      cur.insertAfterCurrent(rightNode);
      if (leftNode.canMerge(rightNode)) {
        leftNode.link(rightNode);
      } else {
        if (leftNode.nextSibling != null) {
          leftNode.mergeWith((EdgeNode) leftNode.nextSibling);
        }
        if (rightNode.prevSibling != null) {
          rightNode.mergeWith((EdgeNode) rightNode.prevSibling);
        }
      }
      cur.seek(rightNode);
    }
  }

  /** Whether this run can be paired with the given run. */
  abstract boolean canMerge(EdgeNode other);

  protected final boolean isSplitBoundary() {
    return EscapeUtil.isAlnumPair(currentChar(), nextChar());
  }

  protected final boolean isWordBoundary() {
    return EscapeUtil.isEscaped(text, start);
  }

  final int getCharClass() {
    return charClass;
  }

  final EdgeNode getParent() {
    return parent;
  }

  final boolean isRightChild() {
    return parent.isBefore(this);
  }

  final boolean isLeftChild() {
    return this.isBefore(parent);
  }

  final EdgeNode getNextSibling() {
    if (nextSibling == null) {
      return null;
    }
    EdgeNode a = (EdgeNode) nextSibling;
    // Only a run of kind code 7 that ends exactly one position before this run starts is returned;
    // a gap or another kind gives null.
    if (a.getKindCode() != 7) {
      return null;
    }
    int gap = a.end + 1;
    if (gap == start) {
      return a;
    }
    return null;
  }

  final void detach() {
    EdgeNode leftNode = this.isLeftChild() ? this : parent;
    EdgeNode rightNode = this.isLeftChild() ? parent : this;
    leftNode.parent = null;
    rightNode.parent = null;
    if (leftNode.nextSibling != null) {
      leftNode.mergeWith((EdgeNode) leftNode.nextSibling);
    }
    if (rightNode.prevSibling != null) {
      rightNode.mergeWith((EdgeNode) rightNode.prevSibling);
    }
  }

  final EdgeNode findMarked() {
    if (this.isMarked()) {
      return this;
    }
    EdgeNode node = (EdgeNode) prevSibling;
    while (node != null) {
      if (node.isMarked()) {
        return node;
      }
      node = (EdgeNode) node.prevSibling;
    }
    return null;
  }

  protected abstract boolean isMarked();

  protected abstract int getLimit();

  EdgeNode findLeaf() {
    EdgeNode otherNode = (EdgeNode) nextSibling;
    while (otherNode != null) {
      if (isEmpty()) {
        break;
      }
      if (otherNode.hasParent()) {
        // Reaching the right member of a pair with at least this run's priority jumps to its left
        // partner, so runs enclosed by that pair are skipped.
        if (otherNode.isRightChild() && getPriority() <= otherNode.getPriority()) {
          otherNode = otherNode.parent;
        }
      } else if (otherNode.canMerge(this)) {
        return otherNode;
      }
      otherNode = (EdgeNode) otherNode.nextSibling;
    }
    return null;
  }

  final int getStart() {
    return start;
  }

  final int getEnd() {
    return end;
  }

  final int getLength() {
    return end - start + 1;
  }

  final String getText() {
    return text;
  }

  abstract int getKindCode();

  final boolean hasParent() {
    return parent != null;
  }

  final EdgeNode link(EdgeNode other) {
    if (this.hasParent()) {
      this.detach();
    }
    if (other.hasParent()) {
      other.detach();
    }
    parent = other;
    other.parent = this;
    // Lengths 3 and 5 give sharedLen 3: this.split(3) returns null, and the 5-long run keeps the 3
    // characters next to its partner, handing back the other 2.
    int sharedLen = Math.min(getLength(), other.getLength());
    EdgeNode leftover = this.split(sharedLen);
    if (leftover != null) {
      return leftover;
    }
    leftover = other.split(sharedLen);
    if (leftover != null) {
      return leftover;
    }
    return null;
  }

  boolean isValid() {
    return true;
  }

  final boolean isBefore(EdgeNode n) {
    return end < n.start;
  }

  abstract ContentNode2 getTypeInfo();

  abstract int getWeight();

  abstract int getPriority();

  @Override
  public final void insertBefore(NodeLink link) {
    this.nextSibling = link;
  }

  @Override
  public final void attach(NodeLink link) {
    this.prevSibling = link;
  }

  @Override
  public final NodeLink next() {
    return prevSibling;
  }

  @Override
  public final long getTimestamp() {
    return stamp;
  }

  @Override
  public final void setTimestamp(long ts) {
    stamp = ts;
  }

  @Override
  public final int size() {
    return mark;
  }

  @Override
  public final void setIndex(int i) {
    mark = i;
  }

  @Override
  public final NodeLink parent() {
    return nextSibling;
  }

  /** The run right before this one in the text (the nextSibling link), or null. */
  final EdgeNode getPrevious() {
    return (EdgeNode) nextSibling;
  }

  /** The run right after this one in the text (the prevSibling link), or null. */
  final EdgeNode getNext() {
    return (EdgeNode) prevSibling;
  }

  /** True once the run has been taken off the parser's run list (no mark). */
  final boolean isDetached() {
    return isEmpty();
  }

  @Override
  public final void reset() {
    mark = Integer.MIN_VALUE;
  }

  @Override
  public final boolean isEmpty() {
    return mark == Integer.MIN_VALUE;
  }
}
