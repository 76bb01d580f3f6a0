/*
 * Holds range-checked shape settings plus the inherited item list; copy clones the fields and
 * gives the clone its own items from copyOfItems.
 */
package app.layout2;

final class ShapeOptions extends ListHolder implements Cloneable {
  private boolean enabled;
  private boolean angleSet;
  private int maxWidth;
  private int maxLength;
  private int gap;
  private int offset;
  private int angle;

  private Object cloneOptions() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  final void setAngle(int value) {
    // Marked as set even when the value is then rejected; like every setter here, an out-of-range
    // value is ignored and the old one kept.
    angleSet = true;
    if (value < 0 || value > 360) {
      return;
    }
    angle = value;
  }

  final void setOffset(int value) {
    if (value < -90 || value > 90) {
      return;
    }
    offset = value;
  }

  final void setGap(int value) {
    if (value < 0 || value > 100) {
      return;
    }
    gap = value;
  }

  final void setMaxLength(int value) {
    if (value < 5 || value > 500) {
      return;
    }
    maxLength = value;
  }

  final void setMaxWidth(int value) {
    if (value < 20 || value > 2000) {
      return;
    }
    maxWidth = value;
  }

  final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  final boolean isAngleSet() {
    return angleSet;
  }

  final int getAngle() {
    return angle;
  }

  final boolean isEnabled() {
    return enabled;
  }

  final int getGap() {
    return gap;
  }

  final int getMaxLength() {
    return maxLength;
  }

  final int getMaxWidth() {
    return maxWidth;
  }

  {
    // These defaults apply before any constructor body runs, and each lies inside its setter's
    // range.
    maxWidth = 100;
    maxLength = 100;
    gap = 30;
    offset = 15;
    angle = 20;
  }

  final ShapeOptions copy() {
    ShapeOptions copy = (ShapeOptions) cloneOptions();
    // Replaces the item list that clone() carried over with the result of copyOfItems.
    copy.setItems(copyOfItems());
    return copy;
  }

  final int getOffset() {
    return offset;
  }
}
