package app.layout2;

import app.core.ChildList;
import app.core.Preconditions;

/**
 * Drawing settings. Unset colors read as ColorValue.DEFAULT, and hasStrokeColor/hasFillColor tell
 * whether a color was actually set.
 */
public class DrawingOptions implements ItemHolder, Cloneable {
  private int lineWidthMode = 0;
  private double lineWidth;
  private ColorValue strokeColor;
  private ColorValue fillColor;
  private ValueState2 opacity;
  private int layer;
  private ChildList<DocumentPart> items;

  /**
   * Defaults are width 10.0, opacity 0.0 and layer 1. The width mode stays 0 until setLineWidth is
   * called.
   */
  public DrawingOptions() {
    lineWidth = 10.0D;
    opacity = ValueState2.of(0.0D);
    layer = 1;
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

  public double getLineWidth() {
    return lineWidth;
  }

  public ColorValue getStrokeColor() {
    return (this.strokeColor != null) ? this.strokeColor : ColorValue.DEFAULT;
  }

  public ColorValue getFillColor() {
    return (this.fillColor != null) ? this.fillColor : ColorValue.DEFAULT;
  }

  final int getLayer() {
    return layer;
  }

  public int getLineWidthMode() {
    return lineWidthMode;
  }

  protected Object cloneSafely() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      // This class implements Cloneable, so clone() is not expected to throw here.
      throw new IllegalStateException(e);
    }
  }

  public void setStrokeColor(ColorValue value) {
    Preconditions.requireNonNull(value, "value");
    strokeColor = value;
  }

  public void setFillColor(ColorValue value) {
    Preconditions.requireNonNull(value, "value");
    fillColor = value;
  }

  final void setLayer(int layer) {
    this.layer = layer;
  }

  final void setLineWidth(double value) {
    this.lineWidth = value;
    // An explicit width switches the mode to 1.
    this.lineWidthMode = 1;
  }

  final ValueState2 getOpacity() {
    return opacity;
  }

  final boolean hasStrokeColor() {
    return (strokeColor != null);
  }

  final boolean hasFillColor() {
    return (fillColor != null);
  }

  final DrawingOptions copy() {
    // clone() is shallow. Opacity and items are copied again so the copy does not share them,
    // while color references stay shared.
    DrawingOptions copy = (DrawingOptions)cloneSafely();
    copy.opacity = opacity.copy();
    copy.items = ListHolder.copyItems(items);
    return copy;
  }
}
