package app.layout2;

/**
 * One coordinate of a diagram shape's position (PointPair2): the constraint type it stands for
 * (the type codes FloatOperation.create pairs, such as left, right, center or width) and its
 * value, unset (positive infinity) until a value is given.
 */
final class DigitList
{
  private int index;
  private float value = Float.POSITIVE_INFINITY;

  /** The constraint type of the coordinate. */
  final int getIndex()
  {
    return index;
  }

  final void setIndex(int index)
  {
    this.index = index;
  }

  /** The value; positive infinity when unset. */
  final float getValue()
  {
    return value;
  }

  final void setValue(float value)
  {
    this.value = value;
  }
}
