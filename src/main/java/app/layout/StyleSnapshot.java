package app.layout;

import app.core.Color2;

/**
 * Holds a color, a label, a formula and an IntMap, together with a modified flag. setData clears
 * that flag. copyFrom copies every field except format, so the destination keeps its own map.
 */
class StyleSnapshot
{
  Color2 data;
  String label;
  private boolean modified = false;
  String formula;
  IntMap format;

  StyleSnapshot() {
    data = Color2.TRANSPARENT;
    label = null;
    formula = null;
    format = new IntMap();
  }

  Color2 getData() {
    return data;
  }

  void setData(Color2 data) {
    this.data = data;
    modified = false;
  }

  void copyFrom(StyleSnapshot source) {
    this.label = source.label;
    this.modified = source.modified;
    this.data = source.data;
    this.formula = source.formula;
  }

  void setModified(boolean m) {
    modified = m;
  }

  boolean isModified() {
    return modified;
  }
}
