package app.layout2;

/**
 * A style reference that cycles through color indices and color transforms: the n-th item of a
 * series takes color index n modulo the index count and transform n modulo the transform count.
 */
class TransformGroup
{
  private final int styleId;
  private final int[] colorIndices;
  private final ColorTransform[] transforms;

  TransformGroup(int styleId, int[] colorIndices, ColorTransform[] transforms)
  {
    this.styleId = styleId;
    this.colorIndices = colorIndices;
    this.transforms = transforms;
  }

  final int getStyleId()
  {
    return this.styleId;
  }

  final int[] getColorIndices()
  {
    return this.colorIndices;
  }

  final ColorTransform[] getTransforms()
  {
    return this.transforms;
  }
}
