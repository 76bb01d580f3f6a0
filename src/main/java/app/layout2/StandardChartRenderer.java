package app.layout2;

import app.core.Color2;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;

/**
 * Paints a stock chart (c:stockChart, type 4): the up-down bars between the first and the last
 * series of each category, the series themselves as lines (a series whose line has no fill shows
 * only its markers), then drop lines, high-low lines, error bars, data labels and trendlines.
 */
final class StandardChartRenderer extends AbstractRenderer {

  private SpacingStyle host;

  public StandardChartRenderer(Parent base) {
    super(base);
    this.host = (SpacingStyle) base;
  }

  /** A boolean plot setting; false when the plot does not hold it. */
  private boolean isSet(int key) {
    Object value = this.host.getSettings().get(key);
    return value != null && ((Boolean) value).booleanValue();
  }

  /**
   * The up-down bars (c:upDownBars): for each category a bar from the first series' value (the
   * open) to the last series' value (the close), as wide as the category less the gap (gapWidth,
   * in percent of the bar width). A rising category takes the up bar format, a falling one the
   * down bar format; a format without a fill draws the up bar white and the down bar black.
   */
  private void drawUpDownBars(RenderingContext rendering, RenderContext context) {
    ShapeOptions3 bars = this.host.getShadow();
    if (bars == null || !bars.isVisible() || this.host.getVisibleSeries().size() < 2)
      return;
    ChartContext first = this.host.getVisibleSeries().get(0);
    ChartContext last = this.host.getVisibleSeries().get(this.host.getVisibleSeries().size() - 1);
    long[] open = rendering.getPoints(first);
    long[] close = rendering.getPoints(last);
    int count = Math.min(open.length, close.length);
    if (count == 0)
      return;
    float categoryWidth = rendering.getWidth() / count;
    float barWidth = categoryWidth * 100.0f / (100.0f + bars.getScale());
    LayoutBase style = context.getLayout().getHeaderBox();
    for (int i = 0; i < count; i++) {
      NumericValue2 openValue = first.getValues().lookup(i);
      NumericValue2 closeValue = last.getValues().lookup(i);
      if (NumericValue2.isNaNOrNull(openValue) || NumericValue2.isNaNOrNull(closeValue))
        continue;
      boolean rising = closeValue.asDouble() >= openValue.asDouble();
      float x = Float.intBitsToFloat((int) open[i]) - barWidth / 2.0f;
      float top = Math.min(PackedPoint.getY(open[i]), PackedPoint.getY(close[i]));
      float bottom = Math.max(PackedPoint.getY(open[i]), PackedPoint.getY(close[i]));
      PathElement bar = PathElement.fromRect(new Rectangle(x, top, barWidth, bottom - top));
      FormatState2 format = rising ? bars.getLeftOptions() : bars.getRightOptions();
      Formats.applyFill(bar, format, this.host, style, i);
      if (bar.getFill() == null)
        bar.setFill(FillFactory.solidPaint(rising ? Color2.WHITE : Color2.BLACK, 1.0));
      context.currentNode().add(bar);
    }
  }

  @Override
  protected final void renderBody(RenderingContext renderingContext, RenderContext renderContext) {
    drawUpDownBars(renderingContext, renderContext);
    // Series go into slot 5; drop lines, high-low lines, error bars and trendlines land in the
    // outer node.
    renderContext.pushNode(renderContext.getSlot(5));
    for (ChartContext series : this.host.getVisibleSeries()) {
      long[] points = renderingContext.getPoints(series);
      PathElement line = Formats.mapOffsets(points, renderingContext.getSegmentIndices(series));
      // c:marker (setting 24) tells whether the series shows markers.
      Formats.renderFormatted(line, renderContext, series, false, isSet(24), true);
      this.addAllItems(DataLabel.createAll(this.getCurrentLayer(), series, points));
    }
    renderContext.popNode();

    // Drop lines (setting 5) and high-low lines (setting 7).
    if (isSet(5))
      this.drawBorders(renderingContext, renderContext);
    if (isSet(7))
      this.drawFrame(renderingContext, renderContext);
    this.getCache().paint(renderingContext, renderContext);
    TrendlineRenderer.renderTrendlines(this.host, renderingContext, renderContext);
  }
}
