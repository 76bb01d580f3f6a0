/*
 * Renders each series of the source group as a path that returns to its first point. With flags 0
 * it draws a single path in slot 2; otherwise it draws a segmented path built from the series'
 * segment indices. In both cases it then adds data labels placed relative to the rendering's
 * centre point. The flags value also decides which painter createPainter returns.
 */
package app.layout2;

final class PathRenderer extends AbstractRenderer {
    private ShapeTextProps2 source;

    public PathRenderer(Parent group) {
        super(group);
        this.source = (ShapeTextProps2)group;
    }

    @Override
    protected final void renderBody(RenderingContext rendering, RenderContext ctx) {
        for(ChartContext chartContext : this.source.getSeriesCollection()) {
            long[] rawPoints = rendering.getPoints(chartContext);
            // One extra slot repeats the first point, so the path ends where it started; for
            // example, 4 raw points give 5, with points[4] equal to points[0].
            long[] points = new long[rawPoints.length + 1];
            System.arraycopy(rawPoints, 0, points, 0, rawPoints.length);
            points[points.length - 1] = points[0];
            if(this.isModeZero()) {
                // Slot 2 is pushed only around this draw and is popped right after it.
                ctx.pushNode(ctx.getSlot(2));
                Formats.drawPath(app.core.PathElement.create(points, false, true), ctx, chartContext, true, false, true);
                ctx.popNode();
            } else {
                this.adjustClosedPath(rendering, ctx, chartContext, rawPoints.length, points);
            }

            this.addAllItems(DataLabel.createAllWithOffset(this.getCurrentLayer(), chartContext, points, rendering.getCenterPoint()));
        }

    }

    @Override
    protected final ScaledSeries2 createPainter(int index, LayerOptions plot, LabelLayout style, RenderContext ctx) {
        return !this.isModeZero() ? DrawableFactory.createWith(true, this.isModeOne(), index, plot, style.getHeaderSize(), style.getCurrentValue(), ctx) : super.createPainter(index, plot, style, ctx);
    }

    private void adjustClosedPath(RenderingContext rendering, RenderContext ctx, ChartContext chartContext, int rawPointCount, long[] points) {
        int[] indicies = rendering.getSegmentIndices(chartContext);
        boolean closePath = false;
        // With fewer than two indices, this mode draws no path for the series.
        if(indicies.length > 1) {
            // The path counts as closed only when the segments start at 0 and the last pair's
            // start plus count equals the raw point count; the last count then grows by one to
            // take in the repeated point. For example, {0,3,3,2} with 5 raw points: 3+2 equals 5,
            // so the last entry becomes 3.
            closePath = indicies[indicies.length - 2] + indicies[indicies.length - 1] == rawPointCount && indicies[0] == 0;
            int lastCount = indicies[indicies.length - 1] + (closePath?1:0);
            indicies[indicies.length - 1] = lastCount;
            app.core.PathElement p = Formats.buildPath(points, indicies);
            Formats.drawPath(p, ctx, chartContext, this.isModeZero(), this.isModeOne(), true);
        }

    }

    private boolean isModeZero() {
        return this.source.getFlags() == 0;
    }

    private boolean isModeOne() {
        return this.source.getFlags() == 1;
    }
}
