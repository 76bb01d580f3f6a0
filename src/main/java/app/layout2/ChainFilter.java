/*
 * Sequence node of kind 5 that never lets another node merge into it and counts as marked once it
 * has content; findLeaf climbs its ancestors for one that accepts it, returning null when empty.
 */
package app.layout2;

final class ChainFilter extends FixedLimitSequence {
  ChainFilter(InlineDelimiterParser parser, int limit) {
    super(parser, limit);
  }

  @Override
  final boolean canMerge(EdgeNode node) {
    return false;
  }

  @Override
  protected final boolean isMarked() {
    return !isEmpty();
  }

  @Override
  final EdgeNode findLeaf() {
    EdgeNode node = (EdgeNode) parent();
    while (node != null) {
      if (!isEmpty()) {
        if (node.getKindCode() == 5)
          return null;
        // Such a right child skips canMerge checks up to its getParent(), returning null if any
        // node climbed past is of kind 5.
        if (node.hasParent() && node.isRightChild() && -2147483644 <= node.getPriority()) {
          EdgeNode end = node.getParent();
          while (node != end) {
            if (node.getKindCode() == 5)
              return null;
            node = (EdgeNode) node.parent();
          }
        } else if (node.canMerge(this))
          return node;
      }
      node = (EdgeNode) node.parent();
    }
    return null;
  }

  @Override
  final int getKindCode() {
    return 5;
  }
}
