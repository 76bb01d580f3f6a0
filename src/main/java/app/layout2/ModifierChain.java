/*
 * Applies an ordered list of color transforms one after another and is itself a ColorTransform, so
 * a chain can be copied, compared and hashed like a single modifier. addModifier builds the list,
 * and transform runs it.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.Color2;
import app.core.Lists;
import app.core.Preconditions;

/**
 * List of color adjustments applied in sequence.
 */
final class ModifierChain implements ColorTransform, Cloneable {
  private ArrayList<ColorTransform> modifiers = new ArrayList<>();

  @Override
  public final ColorTransform copy() {
    ModifierChain c = (ModifierChain) this.cloneObject();
    // Object.clone is shallow, so the list is replaced with a new one; the transforms themselves
    // stay shared with the original.
    c.modifiers = new ArrayList<>(modifiers);
    return c;
  }

  @Override
  public final void apply(String name, AttributeWriter writer) {
    // A chain has no attribute form of its own, and every call throws.
    throw new IllegalArgumentException("Unexpected Dml color modifier type.");
  }

  private Object cloneObject() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public final int getOrder() {
    return 28;
  }

  /**
   * Pass the color through the modifier chain.
   */
  @Override
  public final Color2 transform(Color2 color) {
    // Each modifier receives the previous one's output, so order matters; an empty chain returns
    // the input color unchanged.
    for (ColorTransform m : modifiers)
      color = m.transform(color);
    return color;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!Preconditions.sameHashAndClass(this, obj))
      return false;
    ModifierChain o = (ModifierChain) obj;
    return java.util.Objects.equals(o.modifiers, modifiers);
  }

  public final void addModifier(ColorTransform m) {
    // A null modifier is ignored rather than stored, so transform and hashCode never meet a null
    // entry.
    if (m != null)
      Lists.addAndGetIndex(modifiers, m);
  }

  @Override
  public final int hashCode() {
    int hash = 0;
    // XOR ignores order, and a modifier added twice cancels itself to 0, yet equal lists still
    // hash alike.
    for (ColorTransform m : modifiers)
      hash = hash ^ m.hashCode();
    return hash;
  }
}
