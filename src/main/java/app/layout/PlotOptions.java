/*
 * Holds the data and settings of one plotted series for a chart renderer: x and y values, labels,
 * threshold, line width, marker size, smoothing and visibility. It also holds the SeriesNode,
 * created from the builder, that getView and getRenderer both return.
 */
package app.layout;


import java.util.ArrayList;
import java.util.List;

class PlotOptions implements ChartRenderable {
  private DataPoint model;
  private List xValues = new ArrayList();;
  private List yValues = new ArrayList();;
  private double threshold;
  private int lineWidth;
  private boolean smooth;
  private boolean visible = true;
  private SeriesNode renderer;
  List labels = new ArrayList();

  /**
   * Defaults are threshold 0, line width 2, marker size 1 and smoothing on; visible starts true
   * from its initializer.
   */
  public PlotOptions(ImageChartBuilder builder, DataPoint model) {
    renderer = new SeriesNode(builder);
    this.model = model;
    threshold = 0;
    lineWidth = 2;
    markerSize = 1;
    smooth = true;
  }

  @Override
  public void addXValues(ArrayList xValues) {
    for (Object o : xValues) {
      this.xValues.add(o);
    }
   }
  @Override
  public void addYValues(ArrayList yValues) {
    for (Object o : yValues) {
      this.yValues.add(o);
    }
   }
  @Override
  public MotionBody getView() {
    return renderer;
  }
  SeriesNode getRenderer() {
    return renderer;
  }
  @Override
  public void setThreshold(double value) {
    threshold = value;
  }
  @Override
  public void setLineWidth(int value) {
    lineWidth = value;
  }
  @Override
  public void setMarkerSize(int value) {
    markerSize = value;
  }
  public double getThreshold() {
    return threshold;
  }
  public int getLineWidth() {
    return lineWidth;
  }
  public int getMarkerSize() {
    return markerSize;
  }
  @Override
  public void setVisible(boolean value) {
    visible = value;
  }
  @Override
  public void setSmooth(boolean value) {
    smooth = value;
  }
  public boolean isSmooth() {
    return smooth;
  }
  double numericValue(Object obj) {
    if (obj == null)
      return 0;
    int typeCode = TypeCodes.typeCodeFor(obj.getClass());
    switch (typeCode)
    {
      case 3:
      case 9:
      case 14:
        return AngleMath.toDouble(obj);
    }
    return 0;
  }

  /**
   * Each call appends a new Child for the point at the given coordinates.
   */
  void addLabel(Point pt,float x,float y) {
    Child label = new Child(pt, x, y);
    labels.add(label);
  }
  public boolean isVisible() {
    return visible;
  }
  private int markerSize;
  public List getXValues() {
    return xValues;
  }
  public List getYValues() {
    return yValues;
  }}
