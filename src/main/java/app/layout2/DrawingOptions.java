package app.layout2;

import app.core.ChildList;
import app.core.Preconditions;

/**
 * The scaling of a chart axis (c:scaling): the log base, the orientation and the fixed maximum
 * and minimum. Unset bounds read as AxisBound.AUTO, and hasMax/hasMin tell whether a bound was
 * actually set. Its extensions are the items of the ItemHolder.
 */
public class DrawingOptions implements ItemHolder, Cloneable {
  /** 0 linear, 1 logarithmic. */
  private int scaleType = 0;
  private double logBase;
  private AxisBound max;
  private AxisBound min;
  private ValueState2 opacity;
  /** 1 is minMax (the default), 0 maxMin. */
  private int orientation;
  private ChildList<DocumentPart> items;

  /**
   * Defaults are log base 10.0, opacity 0.0 and orientation 1. The scale type stays 0 until
   * setLogBase is called.
   */
  public DrawingOptions() {
    logBase = 10.0D;
    opacity = ValueState2.of(0.0D);
    orientation = 1;
  }

  @Override
  @Deprecated
  public void setItems(ChildList<DocumentPart> list) {
    this.items = list;
  }

  @Override
  @Deprecated
  public ChildList<DocumentPart> getItems() {
    return this.items;
  }

  public double getLogBase() {
    return logBase;
  }

  public AxisBound getMax() {
    return (this.max != null) ? this.max : AxisBound.AUTO;
  }

  public AxisBound getMin() {
    return (this.min != null) ? this.min : AxisBound.AUTO;
  }

  final int getOrientation() {
    return orientation;
  }

  public int getScaleType() {
    return scaleType;
  }

  protected Object cloneSafely() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      // This class implements Cloneable, so clone() is not expected to throw here.
      throw new IllegalStateException(e);
    }
  }

  public void setMax(AxisBound value) {
    Preconditions.requireNonNull(value, "value");
    max = value;
  }

  public void setMin(AxisBound value) {
    Preconditions.requireNonNull(value, "value");
    min = value;
  }

  final void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  final void setLogBase(double value) {
    this.logBase = value;
    // An explicit log base makes the scale logarithmic.
    this.scaleType = 1;
  }

  final ValueState2 getOpacity() {
    return opacity;
  }

  final boolean hasMax() {
    return (max != null);
  }

  final boolean hasMin() {
    return (min != null);
  }

  final DrawingOptions copy() {
    // clone() is shallow. Opacity and items are copied again so the copy does not share them,
    // while the bounds, which never change, stay shared.
    DrawingOptions copy = (DrawingOptions)cloneSafely();
    copy.opacity = opacity.copy();
    copy.items = ListHolder.copyItems(items);
    return copy;
  }
}
