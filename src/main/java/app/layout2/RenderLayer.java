package app.layout2;

import app.core.FloatMatrix;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * The data label layer of one plot while it is rendered. Each label's text is built from the
 * show flags of its dLbl (series name, category or X value, value, joined by the separator),
 * laid out in the label's font (c:txPr) with its box formatting (c:spPr), measured, and drawn into
 * the render context's label slot at the bounds DataLabel placed it in.
 */
final class RenderLayer {
    /** The render context slot data labels are drawn in (their leader lines go there too). */
    private static final int LABEL_SLOT = 21;

    private final RenderContext context;
    private final Parent plot;
    /** The plot bounds: labels wider than the plot are laid out at most this wide. */
    private final Rectangle plotBounds;

    RenderLayer(RenderContext context, Parent plot, Rectangle plotBounds) {
        this.context = context;
        this.plot = plot;
        this.plotBounds = plotBounds;
    }

    final RenderContext getContext() {
        return this.context;
    }

    final Parent getPlot() {
        return this.plot;
    }

    /** The label text: the fields the label shows, in the order Word writes them. */
    private static String buildText(DataLabel label) {
        DataLabels flags = label.getPoint().getProperties();
        ChartContext series = label.getSeries();
        int index = label.getPointIndex();
        String separator = (String) flags.getEffective(6) + " ";
        StringBuilder text = new StringBuilder();
        if (Boolean.TRUE.equals(flags.getEffective(11))) {
            append(text, series.getName(), separator);
        }
        if (Boolean.TRUE.equals(flags.getEffective(8)) && index < series.getCategoryValues().getCount()) {
            NumericValue2 category = series.getCategoryValues().lookup(index);
            append(text, category == null ? null : category.toText(), separator);
        }
        if (Boolean.TRUE.equals(flags.getEffective(12)) && index < series.size()) {
            NumericValue2 value = series.getPoint(index);
            append(text, value == null ? null : value.toText(), separator);
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String field, String separator) {
        if (field == null || field.isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            text.append(separator);
        }
        text.append(field);
    }

    /** Lays out the label text in the label's font and box formatting. */
    private BoxLayout layout(DataLabel label) {
        ChartDataLabel point = label.getPoint();
        float maxWidth = this.plotBounds == null || this.plotBounds.isEmpty() ? Float.MAX_VALUE : this.plotBounds.getWidth();
        RenderContext2 settings = new RenderContext2(point.getFont(), point.getStroke(), new StyleProperties(),
                new PropertyContainer(), this.context.getLayout().getDataLabelStyle(), maxWidth);
        return BoxLayout.layoutWith(ChartTextRuns.plain(buildText(label)), settings, this.context, true, false);
    }

    /** The size of the label's text box, packed as PackedPoint.pack(width, height). */
    final long measureLabel(DataLabel label) {
        Rectangle size = layout(label).getBounds();
        return PackedPoint.pack(Math.max(size.getWidth(), 0.0f), Math.max(size.getHeight(), 0.0f));
    }

    /** Draws the label into the context's label slot. */
    final void drawLabel(DataLabel label) {
        drawLabel(label, this.context.getSlot(LABEL_SLOT));
    }

    /** Draws the label text, moved to the label's bounds, into output. */
    final void drawLabel(DataLabel label, Options output) {
        Rectangle bounds = label.getBounds();
        Options placed = new Options();
        placed.addChild(layout(label).getTransform());
        placed.setCurrent(new FloatMatrix());
        placed.getCurrent().translate(bounds.getLeft(), bounds.getTop(), 0);
        output.addChild(placed);
    }
}
