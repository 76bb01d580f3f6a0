/*
 * A raw ArrayList of IndexedTarget entries. Lookup by offset returns the first match or null, and
 * copyFrom replaces all contents with new entries, each non-null target getting its own ColorSpec
 * filled through the mapper.
 */
package app.layout;

import java.util.ArrayList;

class ItemList9 extends ArrayList {

  IndexedTarget getByIndex(int offset) {
    for (IndexedTarget spectre : (Iterable<IndexedTarget>) this) {
      if (spectre.offset == offset) {
        return spectre;
      }
    }

    return null;
  }

  void copyFrom(ItemList9 sourceList, ReferenceMapper referenceMapper) {
    clear();

    for (IndexedTarget item : (Iterable<IndexedTarget>) sourceList) {
      IndexedTarget newItem = new IndexedTarget();
      newItem.offset = item.offset;
      if (item.target != null) {
        newItem.target = new ColorSpec(item.target.isAutoFlag());
        newItem.target.assignFrom(item.target, referenceMapper);
      }
      add(newItem);
    }
  }
}
