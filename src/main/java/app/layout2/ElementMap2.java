/*
 * Holds node holders keyed by integer id, supports lookup, replacement and iteration in hash
 * order, and builds deep copies whose holders are parented to another document.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ElementMap2 implements Cloneable, Iterable<SingleNodeHolder> {
  private HashMap<Integer, SingleNodeHolder> entries;

  ElementMap2() {
    this.entries = new HashMap<>();
  }

  private Object cloneObject() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * True only when every holder reports an empty bar; an empty map gives true.
   */
  final boolean allValid() {
    for (SingleNodeHolder info : this) {
      if (!info.isEmptyBar()) {
        return false;
      }
    }

    return true;
  }

  final SingleNodeHolder getElement(int id) {
    return (SingleNodeHolder) MapUtils.mapGetOrNull(this.entries, id);
  }

  final ElementMap2 copyWith(DocumentNode2 doc, PairVisitor options) {
    // The clone shares this object's entries map, so it gets a fresh map before filling; otherwise
    // adding the copies would also change this map.
    ElementMap2 mapCopy = (ElementMap2) cloneObject();
    mapCopy.entries = new HashMap<>();

    for (Map.Entry<Integer, SingleNodeHolder> entry : this.entries.entrySet()) {
      SingleNodeHolder holder = entry.getValue();
      // Each holder is copied with the deep flag set, and the copy is parented to doc before it is
      // stored under the same id.
      holder = (SingleNodeHolder) holder.copyNode(true, options);
      holder.initParent(doc);
      MapUtil.add(mapCopy.entries, entry.getKey(), holder);
    }
    return mapCopy;
  }

  final void putElement(int id, SingleNodeHolder holder) {
    this.entries.put(id, holder);
  }

  @Override
  public final Iterator<SingleNodeHolder> iterator() {
    return this.entries.values().iterator();
  }
}
