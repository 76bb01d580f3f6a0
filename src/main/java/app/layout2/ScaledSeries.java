/*
 * Holds a TransformGroup of indices and color transforms plus one double read by getValue. Every
 * constructor ends in the four-argument one, which passes 0 to the group; the others supply a
 * value of 0 and wrap a single index or transform in one-element arrays.
 */
package app.layout2;

final class ScaledSeries extends TransformGroup
{
  private double value;

  ScaledSeries(int index, ColorTransform transform)
  {
    this(0, new int[] {index}, new ColorTransform[] {transform}, 0.0D);
  }

  ScaledSeries(int index, ColorTransform transform, byte tag)
  {
    this(0, new int[] {index}, new ColorTransform[] {transform}, 0.0D);
  }

  ScaledSeries(int kind, int[] indices, ColorTransform[] transforms, double value)
  {
    super(0, indices, transforms);
    this.value = value;
  }

  ScaledSeries(int[] indices, ColorTransform transform)
  {
    this(0, indices, new ColorTransform[] {transform}, 0.0D);
  }

  ScaledSeries(int[] indices, ColorTransform[] transforms)
  {
    this(0, indices, transforms, 0.0D);
  }

  final double getValue()
  {
    return this.value;
  }
}
