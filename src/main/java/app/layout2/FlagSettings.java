/*
 * Holds three boolean flags, a width and an indent, with getters, setters and a copy made by
 * Object.clone; since every field is primitive, the copy shares no state with the source.
 */
package app.layout2;

final class FlagSettings implements Cloneable {
  private boolean firstFlag;
  private boolean secondFlag;
  private boolean thirdFlag;
  private double width;
  private int indent;

  private Object cloneObject() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  final int getIndent() {
    return indent;
  }

  final void setIndent(int indent) {
    this.indent = indent;
  }

  final void setThirdFlag(boolean thirdFlag) {
    this.thirdFlag = thirdFlag;
  }

  final void setSecondFlag(boolean secondFlag) {
    this.secondFlag = secondFlag;
  }

  final void setFirstFlag(boolean primaryFlag) {
    this.firstFlag = primaryFlag;
  }

  /**
   * Zero or negative widths are ignored, so width keeps its previous value, which is 0 until a
   * positive width is set.
   */
  final void setWidth(double width) {
    if (width > 0d)
      this.width = width;
  }

  final double getWidth() {
    return width;
  }

  final boolean isThirdFlag() {
    return thirdFlag;
  }

  final boolean isSecondFlag() {
    return secondFlag;
  }

  final boolean isFirstFlag() {
    return firstFlag;
  }

  final FlagSettings copy() {
    return (FlagSettings) cloneObject();
  }

}
