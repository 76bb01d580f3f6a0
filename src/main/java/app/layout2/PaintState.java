/*
 * Cloneable value with type id 3 that carries one optional colour pattern. Copies duplicate the
 * pattern, and equality and hashing add the pattern to the base comparison.
 */
package app.layout2;

import app.core.ObjectUtils;

final class PaintState extends CloneableValue implements Cloneable {
  private Color3 pattern;

  @Override
  final int typeId() {
    return 3;
  }

  /**
   * Object.clone gives a field-by-field copy; since the class implements Cloneable, the checked
   * exception is only rethrown unchecked.
   */
  @Override
  protected final Object copyShallow() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  final CloneableValue copy() {
    // The shallow clone shares pattern, so a separate copy is taken to keep the two states
    // independent.
    PaintState dst = (PaintState) this.copyShallow();
    if (this.pattern != null) {
      dst.pattern = this.pattern.copyColor();
    }

    return dst;
  }

  final void setPattern(Color3 pattern) {
    this.pattern = pattern;
  }

  final Color3 getPattern() {
    return pattern;
  }

  /** Same as {@link #setPattern(Color3)}: the colour of the alpha inverse effect (a:alphaInv). */
  final void setColor(Color3 color) {
    this.pattern = color;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    } else {
      PaintState state = (PaintState) obj;
      return ObjectUtils.equalsNullSafe(state.pattern, this.pattern);
    }
  }

  @Override
  public final int hashCode() {
    // A null pattern adds 0, which keeps hashing consistent with the null-safe check in equals.
    return super.hashCode() ^ (this.pattern == null ? 0 : this.pattern.hashCode());
  }

}
