/*
 * Collects the second node of each visited pair whose first node's type is among the ids given at
 * construction; accept then runs process on each collected node in collection order and calls
 * afterCollect once.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Lists;
import java.util.ArrayList;

abstract class CharRangeHandler implements PairCallback {
  private ArrayList<Node2> targets;
  private int[] ids;

  protected CharRangeHandler(int... ids) {
    this.ids = ids;
  }

  private boolean hasItems() {
    return this.targets != null;
  }

  @Override
  public final void accept(NodeRange from, NodeRange to) {
    if (!hasItems())
      return;

    for (Node2 target : this.targets) {
      process(target);
    }

    afterCollect();
  }

  @Override
  public final void visitPair(Node2 first, Node2 second) {
    int index = ArrayUtils.indexOfInt(ids, first.getNodeType(), 0, ids.length);
    if (index != -1)
      collect(first, second);
  }

  /**
   * The list is created on first use, so until a pair matches it stays null and accept returns
   * without calling afterCollect.
   */
  protected void collect(Node2 first, Node2 second) {
    if (!hasItems()) {
      this.targets = new ArrayList<>();
    }
    Lists.addAndGetIndex(this.targets, second);
  }

  protected abstract void process(Node2 target);

  protected void afterCollect() {
  }
}
