/*
 * A list of CategoryNode items kept in the inherited items list, with index-based insert, lookup,
 * removal and move. createItem builds an OutlineNode from the source node and a location object,
 * appends it through ListUtil.add and returns it. getItem and get cast, so every stored item must
 * be a CategoryNode.
 */
package app.layout;

import java.util.Collection;

class WrappedList extends AbstractItemList implements CoordSource {

  /**
   * Passed to every OutlineNode that createItem builds.
   */
  private OutlineNode source;

  WrappedList(OutlineNode confNode) {
    source = confNode;
  }

  @Override
  public void insert(int index, CategoryNode groupNode) {
    items.add(index, groupNode);
  }

  @Override
  public CategoryNode getItem(int index) {
    return (CategoryNode) items.get(index);
  }

  @Override
  public void removeAt(int index) {
    items.remove(index);
  }

  @Override
  public void moveItem(int fromIdx, int toIdx) {
    ListUtil.move(items, fromIdx, toIdx);
  }

  @Override
  public Object get(int index) {
    return getItem(index);
  }

  @Override
  public CategoryNode createItem(Object locObj) {
    OutlineNode node = new OutlineNode(source, locObj);
    ListUtil.add(items, node);
    return node;
  }

  @Override
  public void insertAll(int index, Collection c) {
      items.addAll(index, c);
  }
}
