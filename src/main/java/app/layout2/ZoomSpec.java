package app.layout2;

/**
 * A line or font reference of a chart style entry: the style id, the line width (0 when the
 * style's own width applies), the color indices the items cycle through and the color transform
 * applied to them. A null transform gives no transforms.
 */
class ZoomSpec
{
  private final int styleId;
  private final double width;
  private final int[] colorIndices;
  private final ColorTransform[] transforms;

  ZoomSpec(int styleId, int colorIndex, ColorTransform transform)
  {
    this(styleId, new int[] {colorIndex}, transform);
  }

  ZoomSpec(int styleId, int[] colorIndices, ColorTransform transform)
  {
    this.styleId = styleId;
    this.width = 0.0D;
    this.colorIndices = colorIndices;
    this.transforms = transform == null ? null : new ColorTransform[] {transform};
  }

  final int getStyleId()
  {
    return this.styleId;
  }

  final double getWidth()
  {
    return this.width;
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
