/*
 * Draws a chart's series into render slot 5 of the render context. renderBody stacks the series
 * when the host's extent is 1 or 2: each numeric row becomes a band between its own points and the
 * upper edge left by the row painted before it. For any other extent, each visible series is
 * painted on its own. That painting uses curve pictures when the host reports isSpatial, or flat
 * path areas closed at the baseline otherwise. Data labels go through addAllItems. Borders, cached
 * items and trendlines are drawn after the series.
 */
package app.layout2;

import app.core.Document;
import app.core.Lists;
import app.core.LongList;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import java.util.ArrayList;

final class LineChartPainter extends AbstractRenderer {

  /**
   * The same parent passed to the base constructor, viewed as a RowAccessor; the constructor's
   * cast fails for any other parent type.
   */
  private RowAccessor host;

  public LineChartPainter(Parent base) {
    super(base);
    this.host = (RowAccessor) base;
  }

  /**
   * Only rows with numeric values (level 2: c:numRef or c:numLit) and at least one value are
   * drawn. Rows that are skipped leave the stacking edge unchanged.
   */
  private void paintGroupedSeries(RenderingContext renderingContext, RenderContext renderContext) {
    // The scale factor is passed to getPointAt as the value both for the first floor of each
    // category and for points with no number.
    double scale = this.host.getSettings().getScaleFactor();
    // The categories come from the first visible series only, so every row is sampled at that
    // series' non-missing values.
    NumericValue2[] categories = this.collectVisibleSeries();
    // holds the upper edge of the series drawn before, so each area stacks on it
    long[] previous = new long[categories.length];

    for (ChartContext row : this.host.getVisibleSeries()) {
      if (row.getValues().getSide() == 2
          && row.getValues().getCount() != 0) {
        int length = categories.length;
        long[] current = new long[length];
        long[] midpoints = new long[categories.length];
        NumericValue2[] values = new NumericValue2[categories.length];

        for (int i = 0; i < categories.length; ++i) {
          NumericValue2 category = categories[i];
          // A packed 0 marks a category that no earlier row has set; it starts at the point for
          // the scale factor value, so the first band closes against that line.
          if (PackedPoint.equal(previous[i], 0L)) {
            previous[i] = renderingContext.getPointAt(category.asDouble(), scale);
          }

          // The row's value is found by the category's primary rank, not by the loop index i.
          NumericValue2 value =
              row.getValues().lookup(category.getPrimaryRank());
          values[i] = value;
          // A NaN or missing value puts the point at the scale factor value instead of leaving a
          // gap in the arrays.
          current[i] =
              renderingContext.getPointAt(
                  category.asDouble(),
                  NumericValue2.isNaNOrNull(value) ? scale : value.asDouble());
          // Label anchors sit halfway between the two edges, with the previous point's low-word
          // float kept: previous y 40 and current y 20 give 30.
          midpoints[i] =
              PackedPoint.pack(
                  Float.intBitsToFloat((int) previous[i]),
                  (PackedPoint.getY(current[i]) + PackedPoint.getY(previous[i]))
                      / 2.0F);
        }

        this.paintSeriesPair(renderingContext, renderContext, current, previous, row, midpoints, categories, values);
        // The painted edge becomes the floor for the next painted row; copying keeps previous as
        // its own array.
        System.arraycopy(current, 0, previous, 0, length);
      }
    }
  }

  private void paintSeries(RenderingContext renderingContext, RenderContext renderContext) {
    for (int i = 0; i < this.host.getVisibleSeries().size(); ++i) {
      // Series are visited in the order host.reverseIndex gives, while the plain counter i still
      // goes to paintCurve as the picture index.
      int seriesIndex = this.host.reverseIndex(i);
      ChartContext series = (ChartContext) this.host.getVisibleSeries().get(seriesIndex);
      long[] points = renderingContext.getPoints(series);
      if (this.host.isSpatial()) {
        this.paintCurve(renderingContext, series, points, renderContext, i);
      } else {
        this.paintSegments(renderingContext, series, points, renderingContext.getSegmentIndices(series), renderContext);
      }
    }
  }

  private Options buildCurveSegments(RenderingContext renderingContext, long[] upper, long[] lower, int index, RenderContext renderContext, ChartContext series) {
    // The builder maps both edges into forward and inverse copies. The faces are built from these
    // copies, the upper angles from the raw upper edge and the lower angles from the forward lower
    // edge.
    ShapeBuilder4 builder = new ShapeBuilder4(renderingContext, series, renderContext, index, this.getLineSmoothing());
    long[] upperForward = builder.copyForward(upper);
    long[] upperInverse = builder.copyInverse(upperForward);
    long[] lowerForward = builder.copyForward(lower);
    long[] lowerInverse = builder.copyInverse(lowerForward);
    float[] upperAngles = ShapeBuilder4.toAngles(upper);
    float[] lowerAngles = ShapeBuilder4.toAngles(lowerForward);
    Options shapes = new Options();

    // Each gap between neighbouring points adds four pictures: the filled lower and upper quads,
    // then two unfilled ones made from corners of both quads. An edge of zero or one point
    // therefore adds no faces.
    for (int i = 0; i < upper.length - 1; ++i) {
      QuadBounds q1 = new QuadBounds(upperInverse[i], upperForward[i], upperForward[i + 1], upperInverse[i + 1]);
      QuadBounds q2 = new QuadBounds(lowerInverse[i], lowerForward[i], lowerForward[i + 1], lowerInverse[i + 1]);
      long[] q3 = new long[]{q1.getTop(), q1.getLeft(), q2.getLeft(), q2.getTop()};
      long[] q4 = new long[]{q1.getRight(), q1.getBottom(), q2.getBottom(), q2.getRight()};
      long[] q5 = new long[]{q1.getRight(), q1.getTop(), q2.getTop(), q2.getRight()};
      long[] q6 = q2.toArray();
      shapes.append(builder.createPicture(q6, true, series.getIndex(), lowerAngles[i]));
      shapes.append(builder.createPicture(q1.toArray(), true, series.getIndex(), upperAngles[i]));
      shapes.append(builder.createPicture(Float.intBitsToFloat((int) q2.getLeft()) < Float.intBitsToFloat((int) q2.getTop()) ? q3 : q4, false, series.getIndex(), 25.0F));
      shapes.append(builder.createPicture(q5, false, series.getIndex(), 100.0F));
    }

    if (this.host.isEnabled()) {
      this.drawOffsets(upperForward, builder.mapForward(renderingContext.getCenterPoint()), renderContext, shapes);
    }

    // Labels sit midway between the baseline and the forward-mapped upper edge (see smoothValues).
    long[] labelPoints = smoothValues(renderingContext, upperForward);
    this.addAllItems(DataLabel.createAllWithSecond(this.getCurrentLayer(), series, labelPoints, upperForward));
    return shapes;
  }

  private static Document buildPathSegment(long[] upper, long[] lower, RenderingContext renderingContext, RenderContext renderContext, ChartContext series) {
    long[] outline;
    // With a lower edge, the outline runs along upper forward and then along lower backward: upper
    // u0 u1 and lower l0 l1 give u0 u1 l1 l0.
    if (lower != null) {
      outline = new long[upper.length + lower.length];
      System.arraycopy(upper, 0, outline, 0, upper.length);
      int position = upper.length;

      for (int i = lower.length - 1; i >= 0; --i) {
        outline[position++] = lower[i];
      }
    } else {
      // Without a lower edge, the area is closed at the baseline by points added under the first
      // and last upper points, so three upper points give an outline of five.
      outline =
          new long[upper.length + 2];
      System.arraycopy(upper, 0, outline, 1, upper.length);
      long baseline = renderingContext.getCenterPoint();
      outline[0] =
          PackedPoint.pack(
              Float.intBitsToFloat((int) upper[0]), PackedPoint.getY(baseline));
      outline[outline.length - 1] =
          PackedPoint.pack(
              Float.intBitsToFloat((int) upper[upper.length - 1]),
              PackedPoint.getY(baseline));
    }

    Options path = new Options();
    // The path takes its formatting from the series' first data point.
    Formats.drawPath(PathElement.createPath(outline, false, true),
        path, series.getDataPoint(0), renderContext.getLayout().getPlainCellLayout(), series.getIndex());
    return path;
  }

  private void paintCurve(RenderingContext renderingContext, ChartContext series, long[] points, RenderContext renderContext, int index) {
    long baseline = renderingContext.getCenterPoint();
    // Each point plus at most one crossing per gap needs at most 2n - 1 entries; an empty series
    // needs none.
    int capacity = points.length == 0 ? 0 : points.length * 2 - 1;
    LongList topEdge =
        new LongList(capacity);
    LongList bottomEdge =
        new LongList(capacity);

    for (int i = 0; i < points.length; ++i) {
      long point = points[i];
      // The top edge keeps points whose y is at most the baseline's and flattens the others onto
      // the baseline; the bottom edge does the reverse, so each edge covers one side only.
      long atMostBaseline =
          PackedPoint.getY(point) > PackedPoint.getY(baseline)
              ? PackedPoint.pack(Float.intBitsToFloat((int) point), PackedPoint.getY(baseline))
              : point;
      long atLeastBaseline =
          PackedPoint.getY(point) < PackedPoint.getY(baseline)
              ? PackedPoint.pack(Float.intBitsToFloat((int) point), PackedPoint.getY(baseline))
              : point;
      topEdge.add(atMostBaseline);
      bottomEdge.add(atLeastBaseline);
      if (i < points.length - 1) {
        long next = points[i + 1];
        if (PackedPoint.getY(point) > PackedPoint.getY(baseline)
            && PackedPoint.getY(next) < PackedPoint.getY(baseline)
            || PackedPoint.getY(point) < PackedPoint.getY(baseline)
            && PackedPoint.getY(next) > PackedPoint.getY(baseline)) {
          // the segment crosses the baseline: add the crossing point to both edges
          float numerator = Float.intBitsToFloat((int) point) * PackedPoint.getY(next)
              - PackedPoint.getY(point) * Float.intBitsToFloat((int) next)
              - PackedPoint.getY(baseline)
              * (Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) next));
          // This is y(next) - y(point), never zero here because the points lie strictly on
          // opposite sides. For (0, 10) to (4, -10) as (low-word float, y) with baseline y 0, the
          // numerator is -40, the denominator -20 and the crossing is at 2.
          float denominator =
              -(PackedPoint.getY(point) - PackedPoint.getY(next));
          float crossingX = numerator / denominator;
          long crossing = PackedPoint.pack(crossingX, PackedPoint.getY(baseline));
          topEdge.add(crossing);
          bottomEdge.add(crossing);
        }
      }
    }

    Options shapes =
        this.buildCurveSegments(renderingContext, topEdge.toArray(), bottomEdge.toArray(), index, renderContext, series);
    // Inserted at index 0, so these shapes come before anything already in the current node.
    renderContext.currentNode().insertAt(0, shapes);
  }

  private void paintSegments(RenderingContext renderingContext, ChartContext series, long[] points, int[] indices, RenderContext renderContext) {
    // Formats.splitSegments breaks the points at the series' segment indices, and each piece gets
    // its own area down to the baseline.
    for (long[] segment : Formats.splitSegments(points, indices)) {
      Document path = buildPathSegment(segment, null, renderingContext, renderContext, series);
      renderContext.currentNode().append(path);
    }

    long[] labelPoints = smoothValues(renderingContext, points);
    this.addAllItems(
        DataLabel.createAllWithSecond(this.getCurrentLayer(), series, labelPoints, points));
  }

  private void paintSeriesPair(RenderingContext renderingContext, RenderContext renderContext, long[] current, long[] previous, ChartContext series, long[] midpoints, NumericValue2[] categories, NumericValue2[] values) {
    if (this.host.isSpatial()) {
      Options shapes = this.buildCurveSegments(renderingContext, current, previous, 0, renderContext, series);
      // A curve band goes after the node's existing shapes when the current edge starts at a
      // smaller y than the previous one; otherwise it goes before them.
      if (PackedPoint.getY(current[0]) < PackedPoint.getY(previous[0])) {
        renderContext.currentNode().append(shapes);
      } else {
        renderContext.currentNode().insertAt(0, shapes);
      }
    } else {
      // A flat band is one closed path between the two edges, labelled at the midpoints with the
      // category and value arrays.
      Document path = buildPathSegment(current, previous, renderingContext, renderContext, series);
      renderContext.currentNode().append(path);
      this.addAllItems(
          DataLabel.createArrayWith(this.getCurrentLayer(), series, midpoints, current, categories, values));
    }
  }

  private static long[] smoothValues(RenderingContext renderingContext, long[] points) {
    long baseline = renderingContext.getCenterPoint();
    long[] result = new long[points.length];

    for (int i = 0; i < points.length; ++i) {
      // Each y moves halfway to the baseline while the low-word float is kept: baseline y 100 and
      // point y 40 give 70.
      result[i] =
          PackedPoint.pack(
              Float.intBitsToFloat((int) points[i]),
              (PackedPoint.getY(baseline) + PackedPoint.getY(points[i])) / 2.0F);
    }

    return result;
  }

  private int getLineSmoothing() {
    // Setting 10 is unboxed from Integer, so a missing value throws NullPointerException.
    return (Integer) this.host.getSettings().get(10);
  }

  private NumericValue2[] collectVisibleSeries() {
    // Only the first visible series decides the categories; its NaN and missing values are
    // dropped, and the rest keep their point order.
    ChartContext first = this.host.getVisibleSeries().get(0);
    ArrayList list = new ArrayList();

    for (int i = 0; i < first.getPointCount(); ++i) {
      NumericValue2 value = first.getValues().lookup(i);
      if (!NumericValue2.isNaNOrNull(value)) {
        Lists.addAndGetIndex(list, value);
      }
    }

    return (NumericValue2[]) list.toArray(new NumericValue2[0]);
  }

  @Override
  protected final void renderBody(RenderingContext renderingContext, RenderContext renderContext) {
    // The push and pop bracket the series painting so all of it lands in slot 5.
    renderContext.pushNode(renderContext.getSlot(5));
    int extent = this.host.getExtent();
    // Extents 1 and 2 stack the series; any other value paints each series on its own.
    if (extent == 1 || extent == 2) {
      this.paintGroupedSeries(renderingContext, renderContext);
    } else {
      this.paintSeries(renderingContext, renderContext);
    }

    renderContext.popNode();
    if (this.host.isEnabled()) {
      this.drawBorders(renderingContext, renderContext);
    }

    this.getCache().paint(renderingContext, renderContext);
    TrendlineRenderer.renderTrendlines(this.host, renderingContext, renderContext);
  }
}
