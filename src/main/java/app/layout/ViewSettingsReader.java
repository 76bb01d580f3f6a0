/*
 * Reads typed values from the SheetViewSettings of a wrapped SheetContext. Each getter passes a
 * numeric key and a fallback value to getInt, getFloat, getFlag or getColor. Several getters
 * divide the raw int by UnitConverter2.EMU_PER_POINT before returning it as a double.
 */
package app.layout;

import app.core.Color2;

class ViewSettingsReader {
    private SheetContext properties;

    public ViewSettingsReader(SheetContext properties) {
        this.properties = properties;
    }

    /**
     * No settings object is stored here; every getter goes back through properties on each call.
     */
    SheetViewSettings getViewSettings() {
        return properties.getProperties();
    }

  double getScale() {
    SheetViewSettings p = getViewSettings();
    int scale = p.getInt(645, 457200);
    return scale / UnitConverter2.EMU_PER_POINT;
  }

  Color2 getDefaultStyle() {
    return getViewSettings().getColor(647, Color2.DEFAULT);
  }

  /**
   * Both header getters read key 703 and differ only in the second argument, 3 versus 2, each with
   * fallback false.
   */
  boolean isFirstRowHeader() {
    return getViewSettings().getFlag(703, 3, false);
  }

  boolean isFirstColumnHeader() {
    return getViewSettings().getFlag(703, 2, false);
  }

  double getMarginLeft() {
    return getViewSettings().getFloat(704, 0.0f);
  }

  double getMarginRight() {
    return getViewSettings().getFloat(705, 0.0f);
  }

  double getMaxWidth() {
    SheetViewSettings p = getViewSettings();
    int width = p.getInt(715, 1250000);
    return width / UnitConverter2.EMU_PER_POINT;
  }

  double getMinWidth() {
    SheetViewSettings p = getViewSettings();
    // Unlike getMaxWidth's positive fallback, the fallback passed here is negative, with the same
    // magnitude of 1250000.
    int width = p.getInt(716, -1250000);
    return width / UnitConverter2.EMU_PER_POINT;
  }

  double getMaxSize() {
    SheetViewSettings p = getViewSettings();
    int size = p.getInt(717, 9000000);
    return size / UnitConverter2.EMU_PER_POINT;
  }

  int getRowLimit() {
    SheetViewSettings p = getViewSettings();
    return p.getInt(723, 50000);
  }

  int getColumnLimit() {
    SheetViewSettings p = getViewSettings();
    // The fallback here is 0, whereas getRowLimit's is 50000.
    return p.getInt(724, 0);
  }

  boolean isAutoFormat() {
    SheetViewSettings p = getViewSettings();
    return p.getFlag(767, 0, false);
  }

}
