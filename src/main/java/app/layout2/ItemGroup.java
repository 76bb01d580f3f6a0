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
  protected final void finish() {
    if (fillOnly) {
      Lists.addAndGetIndex(items, collectedValues());
    } else if (!isFull()) {
      Lists.addAndGetIndex(items, collectedValues());
    }
  }

  final ArrayList<FieldBase> getItems() {
    return this.items;
  }

}
