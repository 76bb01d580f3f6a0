/*
 * A series format node whose mode, color and style scale drive how it is painted; it keeps its own
 * StyleSettings and marks its chart builder dirty on invalidate.
 */
package app.layout;

import app.core.Color2;

class SeriesNode extends MotionBody {
  private StyleSettings style;

  private ImageChartBuilder sheet;

  /**
   * Starts in mode 1 with a transparent grid.
   */
  SeriesNode(ImageChartBuilder sheet) {
    mode = 1;
    this.sheet = sheet;
    grid = Color2.TRANSPARENT;

    style = new StyleSettings();
  }

  @Override
  public XmlElementWriter getStyleProps() {
    return style;
  }

  @Override
  public void setMode(int val) {
    this.mode = val;
  }

  @Override
  public int getMode() {
    return mode;
  }

  @Override
  public LayoutHost getGraphics() {
    return null;
  }

  @Override
  void applyMode() {
    if (!isActive())
      return;
    // Active nodes in modes 1 and 2 have their color turned to grayscale; other modes keep it.
    if (getMode() == 2 || getMode() == 1) {
      setColor(LayoutUtils.toGrayscale(getColor()));
    } else {
      getMode();
    }
  }

  /**
   * Disabled nodes match on the enabled flag alone; enabled ones must also match mode, style type,
   * color and style scale.
   */
  public boolean matches(SeriesNode backup) {
    if (isEnabled() != backup.isEnabled())
      return false;
    if (isEnabled() && backup.isEnabled()) {
      if (getMode() != backup.getMode())
        return false;
      if (getStyleProps().getType() != backup.getStyleProps().getType())
        return false;

      if (!getColor().equals(backup.getColor()))
        return false;
      if (getStyleProps().getScale() != backup.getStyleProps().getScale())
        return false;

    }
    return true;
  }

  void applyColor(Color2 c) {
    // Mode 1 always takes the color; otherwise only autoColor nodes outside mode 0 do.
    if (mode == 1 || (autoColor && getMode() != 0)) {
      setColor(c);
    }
  }

  StyleSettings getSettings() {
    return style;
  }

  double getEffectiveScale() {
    // Mode 0 gives a scale of 0 whatever the style holds.
    if (getMode() == 0) {
      return 0;
    }
    return style.getScale();
  }

  /** Marks the view the format belongs to for a new paint. */
  void invalidate() {
    if (this.sheet != null) {
      this.sheet.isDirty = true;
    }
  }
}
