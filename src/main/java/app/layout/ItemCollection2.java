package app.layout;

import app.core.Color2;

import java.util.Iterator;


class ItemCollection2 extends AbstractItemList implements
    SourceList {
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

  /** The item at i (getSeries; the data label layout's name); null past the end. */
  ChartSource getItem(int i) {
    return getSeries(i);
  }

  /** Removes every item (a data label's text runs, before they are made again). */
  void clear() {
    items.clear();
  }

  /** The effects the text set by setContent is drawn with (shadow, outline); null for none. */
  TextDecor decor;

  /**
   * Makes the collection one run: text in font and color, a plain run (no caps, no shift: the
   * format's flags all off, LabeledItem.getName upper-cases on isVisible), of the given kind; decor keeps the effects the text is drawn with (a legend entry's text, TableLayout).
   */
  void setContent(String text, DrawingFont font, Color2 color, TextDecor decor, int mode) {
    items.clear();
    LabelFormat format = new LabelFormat();
    format.setVisible(false);
    format.setPrintable(false);
    format.setScale(0.0);
    ListUtil.add(items, new LabeledItem(text, font, color, format, mode));
    this.decor = decor;
  }

  @Override
  public ChartSource addItem(String label, DrawingFont data, Color2 color, ViewOptions glyph, int dataMode) {
    LabeledItem item = new LabeledItem(label, data, color, glyph, dataMode);
    ListUtil.add(items, item);
    return item;
  }

  /** Adds a run of text in font and color with the display flags of format, of the given kind. */
  public ChartSource addItem(String label, DrawingFont font, Color2 color, LabelFormat format, int kind) {
    LabeledItem item = new LabeledItem(label, font, color, format, kind);
    ListUtil.add(items, item);
    return item;
  }

  /** Drops every run (their containers released first) and the effects set with them. */
  void reset() {
    releaseAll();
    items.clear();
    this.decor = null;
  }
}
