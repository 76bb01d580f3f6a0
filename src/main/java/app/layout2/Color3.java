/*
 * Holds a colour as a subclass-computed base value plus an ordered list of transforms that
 * getColor applies in sequence, followed by an optional caller-supplied transform. An alpha
 * modifier lives in the same list and is found by transform order 0. Equality compares kind and
 * the transform list, and the hash combines kind with an XOR of transform hashes.
 */
package app.layout2;

import app.core.Color2;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Preconditions;
import java.util.ArrayList;

abstract class Color3 {
  static Color3 identity = fromColor(Color2.TRANSPARENT);
  private ArrayList<ColorTransform> transforms;

  /**
   * Linear scan returning the first transform whose order equals the argument, or -1; getModifier
   * and setModifier use order 0.
   */
  private int indexOfType(int ordinal) {
    for (int i = 0; i < getTransforms().size(); i++) {
      if (getTransforms().get(i).getOrder() == ordinal) {
        return i;
      }
    }
    return -1;
  }

  private Color2 applyAll(Color2 input, ColorTransform transform) {
    Color2 color = input;
    for (ColorTransform trans : getTransforms()) {
      color = trans.transform(color);
    }
    if (transform != null) {
      color = transform.transform(color);
    }
    return color;
  }

  /**
   * Alpha is not folded into the encoded value; it becomes an alpha modifier only when it is not
   * nearly 1.0, so alpha 0.5 adds a modifier with amount 0.5 while alpha 1.0 adds none.
   */
  public static Color3 fromMatrix(double alpha, int r, int g, int b) {
    RecordDecoder result = new RecordDecoder();
    result.setValue(
        NumberFormatHelper.formatIntPad6(new Color2(0, r, g, b).getArgb()));
    if (!MathUtil.nearlyEquals(alpha, 1.0)) {
      applyAmount(result, alpha);
    }
    return result;
  }

  /**
   * Appends a new modifier even if one exists; withAmount updates an existing one instead.
   */
  static void applyAmount(Color3 pattern, double amount) {
    DashedStrokeStyle alpha = new AlphaModifier();
    alpha.setStrokeWidth(amount);
    Lists.addAndGetIndex(pattern.getTransforms(), alpha);
  }

  /**
   * XOR makes the result independent of transform order, and two transforms with equal hashes
   * cancel to 0.
   */
  private int computeHash() {
    int hash = 0;
    for (ColorTransform transform : getTransforms()) {
      hash ^= transform.hashCode();
    }
    return hash;
  }

  public static Color3 fromColor(Color2 value) {
    return fromMatrix(
        value.getAlpha() / 255.0, value.getRed(), value.getGreen(), value.getBlue());
  }

  boolean isAlphaFixed() {
    return false;
  }

  /**
   * Deep copy: each transform is copied, and the new list replaces the target's list.
   */
  protected final void copyTransformsTo(Color3 target) {
    ArrayList<ColorTransform> result = new ArrayList<ColorTransform>(getTransforms().size());
    for (ColorTransform transform : getTransforms()) {
      Lists.addAndGetIndex(result, transform.copy());
    }
    target.transforms = result;
  }

  public void copyExtrasTo(Color3 target) {}

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // A different hash or class rejects early, before the list comparison.
    if (!Preconditions.sameHashAndClass(this, other)) {
      return false;
    }
    Color3 color = (Color3) other;
    return getKind() == color.getKind()
        && java.util.Objects.equals(color.getTransforms(), getTransforms());
  }

  final Color3 withAmount(double amount) {
    DashedStrokeStyle alpha = getModifier();
    if (alpha == null) {
      alpha = new AlphaModifier();
      Lists.addAndGetIndex(getTransforms(), alpha);
    }
    alpha.setStrokeWidth(amount);
    return this;
  }

  protected abstract Color2 computeColor(ColumnSource source);

  public final Color2 getColor(ColumnSource ctx, ColorTransform trans) {
    return applyAll(computeColor(ctx), trans);
  }

  @Override
  public int hashCode() {
    return getKind() ^ computeHash();
  }

  /**
   * Replaces the order-0 transform in place, removes it when given null, or appends when none
   * exists.
   */
  final void setModifier(AlphaModifier alpha) {
    int idx = indexOfType(0);
    if (idx != -1) {
      if (alpha != null) {
        getTransforms().set(idx, alpha);
      } else {
        getTransforms().remove(idx);
      }
    } else if (alpha != null) {
      Lists.addAndGetIndex(getTransforms(), alpha);
    }
  }

  final AlphaModifier getModifier() {
    int idx = indexOfType(0);
    if (idx != -1) {
      return (AlphaModifier) getTransforms().get(idx);
    }
    return null;
  }

  public abstract int getKind();

  public abstract Color3 copyColor();

  public final ArrayList<ColorTransform> getTransforms() {
    if (transforms == null) {
      transforms = new ArrayList<ColorTransform>();
    }
    return transforms;
  }

  public final void setTransforms(ArrayList<ColorTransform> transform) {
    transforms = transform;
  }
}
