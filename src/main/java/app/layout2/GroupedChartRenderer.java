package app.layout2;

import app.core.Lists;
import app.core.Options;
import app.core.Path2;
import app.core.PathElement;

/**
 * Paints line series (c:lineChart, type 2, and c:line3DChart, type 3). A flat line is one open
 * path per run of valid points, smoothed into Bezier curves when the plot sets c:smooth, and
 * drawn with the line format of the series; a 3-D line is a ribbon of one face per pair of
 * neighbouring points. Drop lines, high-low lines, error bars, data labels and trendlines follow.
 */
final class GroupedChartRenderer extends AbstractRenderer {

  private DrawingObject host;

  public GroupedChartRenderer(Parent base) {
    super(base);
    this.host = (DrawingObject) base;
  }

  /**
   * The line of one series: an open figure per run between gaps; a run of one point draws no
   * line. With smoothing the points are joined by cubic Beziers through each of them.
   */
  private PathElement buildLine(long[] points, int[] indices) {
    PathElement path = new PathElement();
    boolean smooth = this.isSet(25);
    for (long[] segment : Formats.splitSegments(points, indices)) {
      if (segment.length < 2) {
        continue;
      }
      Path2 figure = smooth
          ? Path2.fromPoints(SplineMath.smooth(segment, true), true, false)
          : Path2.fromPoints(segment, false, false);
      Lists.addAndGetIndex(path.getPath().getFigures(), figure);
    }
    return path;
  }

  /**
   * The ribbon of a 3-D line: for each pair of neighbouring points the face between the front and
   * the back edge, shaded by its slope.
   */
  private Options buildRibbon(RenderingContext renderingContext, RenderContext renderContext, ChartContext series, long[] points, int index) {
    ShapeBuilder4 builder = new ShapeBuilder4(renderingContext, series, renderContext, index, this.getGapDepth());
    long[] front = builder.copyForward(points);
    long[] back = builder.copyInverse(front);
    float[] angles = ShapeBuilder4.toAngles(points);
    Options shapes = new Options();
    for (int i = 0; i < points.length - 1; ++i) {
      QuadBounds face = new QuadBounds(back[i], front[i], front[i + 1], back[i + 1]);
      shapes.append(builder.createPicture(face.toArray(), true, series.getIndex(), angles[i]));
    }
    // Drop lines run from the front edge down to the floor.
    if (this.isSet(5)) {
      this.drawOffsets(front, builder.mapForward(renderingContext.getCenterPoint()), renderContext, shapes);
    }
    return shapes;
  }

  /** The gap between the series rows of a 3-D line (c:gapDepth, setting 10); 150 when not given. */
  private int getGapDepth() {
    Object gapDepth = this.host.getSettings().get(10);
    return gapDepth instanceof Integer ? (Integer) gapDepth : 150;
  }

  /**
   * Whether a flag of the plot is on: 5 drop lines, 7 high-low lines, 24 markers, 25 smoothing.
   * A flag the chart does not give is off.
   */
  private boolean isSet(int key) {
    return Boolean.TRUE.equals(this.host.getSettings().get(key));
  }

  @Override
  protected final void renderBody(RenderingContext renderingContext, RenderContext renderContext) {
    // Series go into slot 5; drop lines, high-low lines, error bars and trendlines land in the
    // outer node.
    renderContext.pushNode(renderContext.getSlot(5));
    for (int i = 0; i < this.host.getVisibleSeries().size(); ++i) {
      ChartContext series = this.host.getVisibleSeries().get(this.host.reverseIndex(i));
      long[] points = renderingContext.getPoints(series);
      if (this.host.isSpatial()) {
        // Rows further back are drawn first, so the nearer ribbons cover them.
        renderContext.currentNode().insertAt(0, this.buildRibbon(renderingContext, renderContext, series, points, i));
      } else {
        PathElement line = this.buildLine(points, renderingContext.getSegmentIndices(series));
        // c:marker (setting 24) tells whether the series shows markers; the line itself is
        // always stroked and never filled.
        Formats.renderFormatted(line, renderContext, series, false, this.isSet(24), true);
      }
      this.addAllItems(DataLabel.createAll(this.getCurrentLayer(), series, points));
    }
    renderContext.popNode();

    if (!this.host.isSpatial() && this.isSet(5)) {
      this.drawBorders(renderingContext, renderContext);
    }
    if (this.isSet(7)) {
      this.drawFrame(renderingContext, renderContext);
    }
    this.getCache().paint(renderingContext, renderContext);
    TrendlineRenderer.renderTrendlines(this.host, renderingContext, renderContext);
  }
}
