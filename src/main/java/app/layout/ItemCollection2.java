package app.layout;

import app.core.Color2;

import java.util.Iterator;


class ItemCollection2 extends AbstractItemList implements
    SeriesList {
  /**
   * Indices at or past the end give null instead of an element.
   */
  LabeledItem getItemAt(int i) {
    if (i >= items.size())
      return null;
    return (LabeledItem) items.get(i);
  }

  /**
   * Every element must be a LabeledItem for this cast to hold.
   */
  void releaseAll() {
    Iterator it = items.iterator();
    while (it.hasNext()) {
      ((LabeledItem) it.next()).refreshContainer();
    }
  }

  @Override
  public ChartSource getSeries(int i) {
    if (i >= items.size())
      return null;
    return (ChartSource) items.get(i);
  }

  @Override
  public Object get(int i) {
    return getSeries(i);
  }

  @Override
  public ChartSource addItem(String label, DrawingFont data, Color2 color, ViewOptions glyph, int dataMode) {
    LabeledItem item = new LabeledItem(label, data, color, glyph, dataMode);
    ListUtil.add(items, item);
    return item;
  }
}
