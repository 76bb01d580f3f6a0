/*
 * Represents a cell value as a fill color plus two integer fields tied to a CellOwner; each
 * subclass supplies its own typeCode.
 */
package app.layout;

abstract class CellValue2 {
  ColorSpec fillValue;
  int rawValue;
  int precision;
  CellOwner owner;

  CellValue2(CellOwner owner) {
    this.owner = owner;
  }

  abstract int typeCode();

  public void bindTo(Shape2 shape) {
    fillValue = shape.fill;
  }

  void copyFrom(CellValue2 cell, ReferenceMapper mapper) {
    if (cell.fillValue != null) {
      // Builds a new ColorSpec and copies into it, so this cell never ends up holding the source
      // cell's fill object.
      fillValue = new ColorSpec(true);
      fillValue.copyFrom(cell.fillValue);
    } else {
      fillValue = null;
    }
    rawValue = cell.rawValue;
    precision = cell.precision;
  }

  boolean sameAs(CellValue2 cell) {
    // Fills count as equal when both are null; when only one of them is null the cells differ.
    if (fillValue != null || cell.fillValue != null) {
      if (fillValue == null) {
        return false;
      }
      if (cell.fillValue == null) {
        return false;
      }
      if (fillValue.equalsValue(cell.fillValue) == false) {
        return false;
      }
    }
    if (rawValue != cell.rawValue) {
      return false;
    }
    if (precision != cell.precision) {
      return false;
    }
    return true;
  }

  public Shape2 toValue() {
    if (fillValue == null) {
      // Creates a default fill on first use, so later calls reuse and return the same ColorSpec.
      fillValue = new ColorSpec(true);
    }
    return new Shape2(owner.getId(), fillValue);
  }

  public double asDouble() {
    return NumberUtil5.scaleFactor(rawValue);
  }

  public double asScaled() {
    return NumberUtil5.emuFromInt(precision);
  }

  public double zero() {
    return 0.0;
  }
}
