package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class ItemGroup extends NodeVisitor8 {
  private boolean fillOnly;
  private ArrayList<FieldBase> items = new ArrayList();

  ItemGroup(boolean requireFull, int ...verbs) {
    super(verbs);
    fillOnly = requireFull;
  }

  /**
   * In fill-only mode the collected values are always added; otherwise they are added only while
   * the group is not full.
   */
  @Override
  protected final void dispatch() {
    if (fillOnly) {
      Lists.addAndGetIndex(items, getCurrentNode());
    } else if (!isFull()) {
      Lists.addAndGetIndex(items, getCurrentNode());
    }
  }

  final ArrayList<FieldBase> getItems() {
    return this.items;
  }

  /** Fields started and not yet ended around the walk's position. */
  private int openDepth;

  @Override
  public int onOpenNode(GroupNode2 fieldStart) {
    this.openDepth++;
    return super.onOpenNode(fieldStart);
  }

  /**
   * A field end closes the innermost open field before it is dispatched, so during dispatch
   * openDepth counts the fields still open around the dispatched one.
   */
  @Override
  public int onEnterRange(FlaggedShape fieldEnd) {
    if (this.openDepth > 0) {
      this.openDepth--;
    }
    return super.onEnterRange(fieldEnd);
  }

  /** True while the dispatched field is nested in the code or result of another field. */
  private boolean isFull() {
    return this.openDepth > 0;
  }

}
