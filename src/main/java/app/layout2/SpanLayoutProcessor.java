/*
 * Renders the series of a TableCellRef. Each series that has values and is visible gets the cache
 * painted, its points mapped to a path and rendered with the owner's wrapped and spanning flags,
 * and data labels added at those points. Trendlines are drawn once after the loop, and painters
 * are created through DrawableFactory using the owner's wrapped flag.
 */
package app.layout2;

final class SpanLayoutProcessor extends AbstractRenderer {
    
    private TableCellRef owner;
    
    public SpanLayoutProcessor(Parent target) {
        super(target);
        // The constructor requires target to be a TableCellRef; any other Parent fails this cast.
        this.owner = (TableCellRef) target;
    }

    @Override
    protected final ScaledSeries2 createPainter(int index,
            LayerOptions point,
            LabelLayout layout,
            RenderContext state3) {
        return DrawableFactory.createWith(
                true,
                owner.isWrapped(),
                index,
                point,
                layout.getHeaderSize(),
                layout.getCurrentValue(),
                state3);
    }

    @Override
    protected final void renderBody(
            RenderingContext data3,
            RenderContext context) {
        for (ChartContext series : owner.getItems()) {
            // Series without values or hidden are skipped entirely, labels included.
            if (!series.getValues().isEmpty() &&
                    series.isVisible()) {
                // The cache is painted inside the loop, once for each series that is drawn.
                getCache().paint(data3, context);
                long[] pos = data3.getPoints(series);
                app.core.PathElement format = Formats.mapOffsets(
                        pos,
                        data3.getSegmentIndices(series));
                Formats.renderFormatted(
                        format,
                        context,
                        series,
                        false,
                        owner.isWrapped(),
                        owner.isSpanning());
                DataLabel[] labels2 = DataLabel.createAll(
                        getCurrentLayer(),
                        series,
                        pos);
                // Labels are positioned from the same pos array that shaped the rendered path.
                addAllItems(labels2);
            }
        }
        // Runs for the owner as a whole, after every series has been handled.
        TrendlineRenderer.renderTrendlines(owner, data3, context);
    }
}
