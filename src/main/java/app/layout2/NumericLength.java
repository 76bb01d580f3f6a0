package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

final class NumericLength extends LayoutKey implements Cloneable {

  /** An internal copy function. */
  private Object copySelf()  {
    // Cloneable is implemented, so the checked exception is wrapped as unchecked rather than
    // declared.
    try {
      return this.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  final int getRank() {
    return 3;
  }

  @Override
  final LayoutKey getPeer() {
    // A field-by-field clone. value is a primitive, so the peer's value changes independently.
    return (NumericLength) copySelf();
  }

  /**
   * Tests this info for equality with the given <tt>object</tt>.
   */
  @Override
  public final boolean equals(Object object) {
    if (!(super.equals(object))) {
      return false;
    }
    return MathUtil.isEqual(((NumericLength) object).value, value);
  }

  private double value;

  /** Sets the <tt>value</tt> for this descriptor. */
  final void setValue(double value) {
    this.value = value;
  }

  /** Returns the value of this descriptor. */
  final double getValue(){
    return value;
  }

  @Override
  public final int hashCode() {
    return super.hashCode() ^ NumberFormatter.hash(value);
  }
}
