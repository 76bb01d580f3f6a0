package app.layout2;

import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;

import java.util.ArrayList;

/**
 * The data table of a cartesian plot (c:dTable): a grid below the plot area with one column per
 * category, spanning the plot width, a header row with the category texts and one row per
 * visible series. The row-header column (the series names) sits left of the plot.
 */
final class TitleLayout {
    private final ChartPlotArea plotArea;

    private final ChartSeries2 categoryAxis;

    private final RenderContext host;

    private final Rectangle bounds;

    /** Whether the plot is held inside its manual layout bounds. */
    private final boolean constrained;

    private final ChartState table;

    private final ArrayList<ChartContext> rows = new ArrayList<ChartContext>();

    private String[] categories = new String[0];

    private float headerWidth;

    private float columnWidth;

    private float[] rowHeights = new float[0];

    private float height;

    TitleLayout(ChartPlotArea plotArea, ChartSeries2 categoryAxis, RenderContext host, Rectangle bounds,
                boolean constrained) {
        this.plotArea = plotArea;
        this.categoryAxis = categoryAxis;
        this.host = host;
        this.bounds = bounds;
        this.constrained = constrained;
        this.table = plotArea.getStyleSettings() != null ? plotArea.getStyleSettings() : new ChartState();
        for (Parent plot : plotArea.getPlots()) {
            for (ChartContext series : plot.getSeriesCollection()) {
                if (series.isVisible()) {
                    this.rows.add(series);
                }
            }
        }
        if (!this.rows.isEmpty()) {
            this.categories = AbstractRenderer.extractHeaders(this.rows.get(0));
        }
        // The row-header column is as wide as the widest series name plus a cell margin each side.
        float widest = 0;
        for (ChartContext series : this.rows) {
            widest = Math.max(widest, measure(series.getName()));
        }
        this.headerWidth = widest + 2 * cellMargin();
    }

    private SectionState2 text() {
        return this.table.getLayoutProps();
    }

    private float measure(String s) {
        return s == null || s.isEmpty() ? 0 : ChartTextMeasurer.measureWidth(s, text(), this.host);
    }

    private float cellMargin() {
        return this.host.getLayout().spacing;
    }

    private float lineHeight() {
        return ChartTextMeasurer.lineHeight(text(), this.host);
    }

    /** The width of the row-header column (the series names). */
    float getPreferredWidth() {
        return this.headerWidth;
    }

    /**
     * Spreads the category columns across the plot width right of leftInset and sizes the rows:
     * a cell text wider than its column takes as many lines as it needs.
     */
    void arrange(boolean swapped, float topInset, float leftInset) {
        int columns = Math.max(1, this.categories.length);
        float available = this.bounds.getWidth() - leftInset;
        this.columnWidth = Math.max(0, available) / columns;
        float inner = Math.max(1, this.columnWidth - 2 * cellMargin());
        float line = lineHeight();
        this.rowHeights = new float[this.rows.size() + 1];
        this.rowHeights[0] = rowHeight(this.categories, inner, line);
        for (int r = 0; r < this.rows.size(); r++) {
            this.rowHeights[r + 1] = rowHeight(values(this.rows.get(r)), inner, line);
        }
        this.height = 0;
        for (float h : this.rowHeights) {
            this.height += h;
        }
    }

    private float rowHeight(String[] cells, float inner, float line) {
        int lines = 1;
        for (String cell : cells) {
            lines = Math.max(lines, (int) Math.ceil(measure(cell) / inner));
        }
        return lines * line + 2 * cellMargin();
    }

    private String[] values(ChartContext series) {
        String[] out = new String[this.categories.length];
        for (int i = 0; i < out.length; i++) {
            NumericValue2 value = i < series.getPointCount() ? series.getPoint(i) : null;
            out[i] = value != null ? value.toText() : "";
        }
        return out;
    }

    /** The height of the table (header row and series rows). */
    float getHeight() {
        return this.height;
    }

    /**
     * The drawn table: the grid lines (when the table shows them) and the cell texts, the header
     * row axisSpace below the plot bottom and the row-header column left of the plot.
     */
    Options createLabels(float left, float top, float bottom, boolean swapped, float axisSpace) {
        Options out = new Options();
        float plotLeft = this.bounds.getLeft() + left;
        float tableLeft = plotLeft - this.headerWidth;
        float tableRight = plotLeft + this.columnWidth * this.categories.length;
        float y = this.bounds.getBottom() - bottom + axisSpace;
        float tableTop = y;
        StrokeStyle stroke = this.categoryAxis.getScale();
        RenderContext2 settings = new RenderContext2(text(), this.table.getTextProps(), new StyleProperties(),
                new PropertyContainer(), this.host.getLayout().getTableRowLayout(), this.columnWidth);
        for (int r = 0; r < this.rowHeights.length; r++) {
            String[] cells = r == 0 ? this.categories : values(this.rows.get(r - 1));
            if (r > 0) {
                addText(out, settings, this.rows.get(r - 1).getName(), tableLeft, y, this.headerWidth);
            }
            for (int c = 0; c < cells.length; c++) {
                addText(out, settings, cells[c], plotLeft + c * this.columnWidth, y, this.columnWidth);
            }
            if (this.table.isGridlines()) {
                float x0 = r == 0 ? plotLeft : tableLeft;
                out.add(PathElement.line(PackedPoint.pack(x0, y), PackedPoint.pack(tableRight, y), stroke));
            }
            y += this.rowHeights[r];
        }
        if (this.table.isGridlines()) {
            out.add(PathElement.line(PackedPoint.pack(tableLeft, y), PackedPoint.pack(tableRight, y), stroke));
            float firstRow = this.rowHeights.length > 0 ? tableTop + this.rowHeights[0] : tableTop;
            out.add(PathElement.line(PackedPoint.pack(tableLeft, firstRow), PackedPoint.pack(tableLeft, y), stroke));
            for (int c = 0; c <= this.categories.length; c++) {
                float x = plotLeft + c * this.columnWidth;
                out.add(PathElement.line(PackedPoint.pack(x, tableTop), PackedPoint.pack(x, y), stroke));
            }
        }
        return out;
    }

    /** One cell text, centred in its cell. */
    private void addText(Options out, RenderContext2 settings, String s, float x, float y, float width) {
        if (s == null || s.isEmpty()) {
            return;
        }
        BoxLayout box = BoxLayout.layoutDefault(ChartTextRuns.plain(s), settings, this.host, false);
        float dx = Math.max(0, (width - box.getBounds().getWidth()) / 2);
        box.getTransform().getTransform().translate(x + dx, y + cellMargin(), 0);
        out.add(box.getTransform());
    }
}
