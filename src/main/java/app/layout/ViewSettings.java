/*
 * Holds view flags and a zoom value checked when set.
 */
package app.layout;

public class ViewSettings {
  private boolean percentMode = false;
  private boolean autoZoom = false;
  private int zoom = 10;

  void copyFrom(ViewSettings record) {
    percentMode = record.percentMode;
    autoZoom = record.autoZoom;
    zoom = record.zoom;
  }

  public int getZoom() {
    return zoom;
  }

  public boolean isAutoZoom() {
    return autoZoom;
  }

  public boolean isPercentMode() {
    return percentMode;
  }

  public void setAutoZoom(boolean autoZoom) {
    this.autoZoom = autoZoom;
  }

  public void setPercentMode(boolean percentMode) {
    this.percentMode = percentMode;
  }

  /**
   * Out-of-range values are ignored: 0 to 100 in percent mode, 1 to 1000 otherwise; changing the
   * mode later does not recheck the stored zoom, nor does copyFrom.
   */
  public void setZoom(int zoom) {
    if (this.percentMode) {
      if (zoom < 0 || zoom > 100)
        return;
    } else {
      if (zoom <= 0 || zoom > 1000)
        return;
    }
    this.zoom = zoom;
  }
}
