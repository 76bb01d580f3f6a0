/*
 * Lays out a flat chart plane inside fixed bounds by growing four edge offsets, and reports the
 * inner area and the spans derived from it; point, bar, ordinate and z-axis queries throw
 * UnsupportedOperationException. layout runs layoutFloor, which applies minimum margins, lets
 * computeCache add fixed-layout slack, then shifts the plane down by the floor offset. Width and
 * height are the bounds size minus the opposing offsets, so every offset change moves them. The
 * depth and width spans are cached lazily and cleared by resetCache whenever offsets change, since
 * they derive from width, height and rotation.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;

final class ChartPlane implements RenderingContext
{
  private ChartElement chart;
  private RenderContext owner;
  private Rectangle bounds;
  /**
   * setOffsets keeps the larger of old and new value and the other writers add to the offsets,
   * except layoutFloor, which moves topOffset by the floor offset opposite to bottomOffset.
   */
  private float leftOffset;
  private float rightOffset;
  private float topOffset;
  private float bottomOffset;
  private float gap;
  /**
   * NaN marks a span as not yet computed; getDepthSpan and getWidthSpan fill both spans at once
   * through computeCache.
   */
  private float cachedDepthSpan = Float.NaN;
  private float cachedWidthSpan = Float.NaN;
  /**
   * When true, layoutFloor skips the gap margin and expandToInclude never grows the plane.
   */
  private boolean flat;

  ChartPlane(ChartElement chart, RenderContext owner, Rectangle bounds, boolean flat)
  {
    this.chart = chart;
    this.owner = owner;
    // Only reports a message through the owner's error listener; construction continues either
    // way.
    if (chart.getGridlines() != null && !this.chart.getGridlines().isEnabled())
    {
      this.owner.getSourceHandle().getErrorListener().onMessage(1, 2, "Perspective view of 3D charts is not supported.");
    }

    this.bounds = bounds;
    // Base margin that layoutFloor applies to non-flat planes: the scaled value of 5 without
    // gridline settings, 10 with them.
    this.gap = CoordinateCodec.scale(chart.getGridlines() == null ? 5 : 10);
    this.flat = flat;
  }

  private void resetCache()
  {
    this.cachedDepthSpan = Float.NaN;
    this.cachedWidthSpan = Float.NaN;
  }

  /**
   * Spans are half-extents of the plot area; with rotation 0 both are the smaller half-side, so a
   * 200 by 100 plane gets 50 for each.
   */
  private void computeCache()
  {
    float halfWidth = this.getWidth() / 2.0F;
    float halfHeight = this.getHeight() / 2.0F;
    if (this.getRotation() == 0)
    {
      this.cachedDepthSpan = this.cachedWidthSpan = Math.min(halfHeight, halfWidth);
    }
    else
    {
      // The larger half-side is scaled by the sine of the rotation and the depth span capped at
      // half the height: for 200 by 100 and a sine of 0.5, projected is 50, depth span 50, width
      // span 100; with a sine of 1, projected is 100, depth span 50, width span 50.
      float projected = Math.max(halfHeight, halfWidth);
      projected *= (float)Math.sin(MathUtil.toRadians(this.getRotation()));
      this.cachedDepthSpan = Math.min(halfHeight, projected);
      // The width span shrinks by the same ratio as the clipped depth span.
      float ratio = this.cachedDepthSpan / projected;
      this.cachedWidthSpan = ratio * halfWidth;
    }

    // Under fixed layout the unused half-extent becomes extra offset on both sides, e.g. halfWidth
    // 100 and width span 50 add 50 left and right; since this shrinks width and height, each run
    // adds slack again, so it runs only on an empty cache or, in layoutFloor, just before
    // resetCache.
    if (this.chart.getChartData().isFixedLayout())
    {
      float widthSlack = halfWidth - this.cachedWidthSpan;
      this.leftOffset += widthSlack;
      this.rightOffset += widthSlack;
      float heightSlack = halfHeight - this.cachedDepthSpan;
      this.topOffset += heightSlack;
      this.bottomOffset += heightSlack;
    }
  }

  private int getRotation()
  {
    // Rotation is the gridline settings' offset, or 0 when there are none.
    return this.chart.getGridlines() == null ? 0 : this.chart.getGridlines().getOffset();
  }

  private void layoutFloor()
  {
    if (!this.flat)
    {
      // setOffsets keeps maxima, so margins are raised to at least the gap, never lowered.
      this.setUniformOffset(this.gap);
    }

    // Multi-plot charts without fixed layout get at least the scaled 33 on left and right and 23
    // on top and bottom.
    if (this.chart.getChartData().getPlots().size() > 1 && !this.chart.getChartData().isFixedLayout())
    {
      float horizontal = CoordinateCodec.scale(33);
      float vertical = CoordinateCodec.scale(23);
      this.setOffsets(horizontal, horizontal, vertical, vertical);
    }

    // Called for its fixed-layout offset change; the spans it caches are discarded by resetCache
    // below.
    this.computeCache();
    // Top and bottom move by the same amount, so height is unchanged and the plane shifts down;
    // both calls see the same width and hence the same floor offset.
    this.bottomOffset += this.getFloorOffset();
    this.topOffset -= this.getFloorOffset();
    // Spans must be recomputed from the final offsets.
    this.resetCache();
  }

  private void setUniformOffset(float offset)
  {
    this.setOffsets(offset, offset, offset, offset);
  }

  @Override
  public final float getDepth()
  {
    throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
  }

  @Override
  public final float getTopOffset()
  {
    return this.topOffset;
  }

  @Override
  public final NumericValue2[] getOrdinateRange()
  {
    throw new UnsupportedOperationException("Getting OrdinateRange is not supported for this type of plane.");
  }

  @Override
  public final long getCenterPoint()
  {
    // Coordinates are measured from the bounds' left and top edges; the bounds' own position is
    // not added.
    return PackedPoint.pack(this.getWidth() / 2.0F + this.leftOffset, this.getHeight() / 2.0F + this.topOffset);
  }

  @Override
  public final long getPointAt(double x, double y)
  {
    throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
  }

  @Override
  public final long[] getPoints(ChartContext context)
  {
    throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
  }

  @Override
  public final long getPointsAt(double x, double y, boolean clip)
  {
    throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
  }

  @Override
  public final float getBarWidth(int seriesIndex, int seriesCount, int pointIndex)
  {
    throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
  }

  @Override
  public final int getDimensionCount()
  {
    return 3;
  }

  @Override
  public final FloatMatrix getFrontOffsetMatrix(int seriesIndex, int seriesCount)
  {
    throw new UnsupportedOperationException("Getting front offset matrix is not supported for this type of plane.");
  }

  @Override
  public final float getRightOffset()
  {
    return this.rightOffset;
  }

  @Override
  public final void flush()
  {
  }

  @Override
  public final int getOrientation()
  {
    throw new UnsupportedOperationException("Getting OrdinateOrientation is not supported for this type of plane.");
  }

  @Override
  public final int[] getSegmentIndices(ChartContext context)
  {
    throw new UnsupportedOperationException("Getting segment indices is not supported for this type of plane.");
  }

  @Override
  public final float getFloorOffset()
  {
    if (this.chart.getGridlines() == null)
    {
      return 0.0F;
    }
    else
    {
      // Example: width 200, a cosine of 0.5 and a max length of 100 give 200 × 0.5 × 100 / 1000 =
      // 10.
      return this.getWidth() * (float)Math.cos(MathUtil.toRadians(this.getRotation())) * this.chart.getGridlines().getMaxLength() / 1000.0F;
    }
  }

  @Override
  public final float getHeight()
  {
    return this.bounds.getHeight() - (this.topOffset + this.bottomOffset);
  }

  @Override
  public final float getLeftOffset()
  {
    return this.leftOffset;
  }

  @Override
  public final void reset()
  {
  }

  @Override
  public final boolean expandToInclude(Rectangle area)
  {
    if (this.flat)
    {
      return false;
    }
    else if (area.isEmpty())
    {
      return false;
    }
    else
    {
      // Overflow of the area past each bounds edge, rounded to three digits: with bounds width
      // 100, area x -5 and width 120, left is 5 and right is 120 - 100 - 5 = 15.
      float left = (float)DecimalMath.roundToDigits(-area.getX(), 3);
      float right = (float)DecimalMath.roundToDigits(area.getWidth() - this.bounds.getWidth() - left, 3);
      float top = (float)DecimalMath.roundToDigits(-area.getY(), 3);
      float bottom = (float)DecimalMath.roundToDigits(area.getHeight() - this.bounds.getHeight() - top, 3);
      // The area fits on every side, so offsets and cache stay untouched.
      if (left <= 0.0F && right <= 0.0F && top <= 0.0F && bottom <= 0.0F)
      {
        return false;
      }
      else
      {
        this.leftOffset += Math.max(left, 0.0F);
        this.rightOffset += Math.max(right, 0.0F);
        this.topOffset += Math.max(top, 0.0F);
        this.bottomOffset += Math.max(bottom, 0.0F);
        // Starting from zero, the example's left 5 and right 15 both become 15, keeping the plane
        // centered horizontally.
        this.leftOffset = this.rightOffset = Math.max(this.leftOffset, this.rightOffset);
        // Top and bottom are equalized only without a floor offset, so the downward shift from
        // layoutFloor survives.
        if (MathUtil.isZero(this.getFloorOffset()))
        {
          this.topOffset = this.bottomOffset = Math.max(this.topOffset, this.bottomOffset);
        }

        this.resetCache();
        return true;
      }
    }
  }

  @Override
  public final float getWidth()
  {
    return this.bounds.getWidth() - (this.leftOffset + this.rightOffset);
  }

  @Override
  public final float getWidthSpan()
  {
    if (Float.isNaN(this.cachedWidthSpan))
    {
      this.computeCache();
    }

    return this.cachedWidthSpan;
  }

  @Override
  public final Rectangle getInnerBounds()
  {
    return Rectangle.EMPTY;
  }

  @Override
  public final float getDepthSpan()
  {
    if (Float.isNaN(this.cachedDepthSpan))
    {
      this.computeCache();
    }

    return this.cachedDepthSpan;
  }

  @Override
  public final void prepare()
  {
  }

  @Override
  public final FloatMatrix getRearOffsetMatrix(int seriesIndex)
  {
    throw new UnsupportedOperationException("Getting rear offset matrix is not supported for this type of plane.");
  }

  @Override
  public final void layout()
  {
    this.layoutFloor();
  }

  @Override
  public final void setOffsets(float left, float right, float top, float bottom)
  {
    // A smaller request leaves the current offset in place.
    this.leftOffset = Math.max(this.leftOffset, left);
    this.rightOffset = Math.max(this.rightOffset, right);
    this.topOffset = Math.max(this.topOffset, top);
    this.bottomOffset = Math.max(this.bottomOffset, bottom);
  }

  @Override
  public final float getZOrigin()
  {
    throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
  }

  @Override
  public final Transformer getTransformer()
  {
    return NodeFactory2.createEmpty();
  }

  /** The 3-D view settings of the chart (from its gridlines entry). */
  public final ShapeOptions getChart()
  {
    return this.chart.getGridlines();
  }

  @Override
  public final float getBottomOffset()
  {
    return this.bottomOffset;
  }

  @Override
  public final Rectangle getBounds()
  {
    return this.bounds;
  }
}
