package app.layout;

import app.font.cff.FillStyle;

/**
 * Lays out and draws the body of a sheet view (ImageChartBuilder.paint and refreshView): the plot
 * area -- at the rectangle the view was given (setBounds), or inset 5 pixels into the chart area
 * when it has none -- is stored as the view's plot rectangle (defaultRect) and on the plot model;
 * a legend with entries is placed beside it (taking its room from the plot area) and its entries
 * drawn; the plot area is filled with the plot model's colour and outlined with its frame line. render serves the
 * chart types the view formats itself (isFormattable), renderShapes the others; both draw the
 * same parts.
 */
final class SheetViewRenderer {

    /** The gap between the chart area's edge and a plot area the view places itself. */
    static final int PLOT_INSET = 5;

    private SheetViewRenderer() {
    }

    static void render(ImageChartBuilder view) {
        Canvas2 canvas = view.getHost();
        ViewModel plot = view.getScrollModel();
        Rect2 area = plotArea(view);
        view.defaultRect = area;
        // The legend is placed first: it takes its room from the plot area (LayoutHelper.placeLegend).
        ViewSession legend = view.getDragHandler();
        DataPoint legendNode = hasLegend(view) ? view.getChildViews().getNode(0) : null;
        if (canvas != null && legendNode != null) {
            Rect2[] areas = { area };
            LayoutHelper.placeLegend(canvas, legend, legendNode, areas);
            area = areas[0];
            ViewModel box = legend.getModel();
            int pad = legend.computeMinPadding();
            box.contentBounds = new Rect2(box.frame.getX() + pad, box.frame.getY() + pad,
                    Math.max(0, box.frame.getWidth() - 2 * pad), Math.max(0, box.frame.getHeight() - 2 * pad));
        }
        plot.setBounds(area);
        if (canvas != null) {
            drawPart(canvas, plot, new Rect3(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
            if (legendNode != null) {
                LayoutHelper.drawEntries(canvas, legend, true, false, legendNode);
            }
        }
    }

    /** Whether the view shows a legend: it is visible, the chart has an element and the legend has entries to show. */
    static boolean hasLegend(ImageChartBuilder view) {
        ViewSession legend = view.getDragHandler();
        return legend != null && legend.isVisible() && view.getChildViews().getCount() > 0
                && legend.getBottomLayer().getVisibleCount() > 0;
    }

    static void renderShapes(ImageChartBuilder view) {
        render(view);
    }

    /** The plot rectangle: the one the view was given, else the chart area less PLOT_INSET on each side. */
    static Rect2 plotArea(ImageChartBuilder view) {
        if (view.rowEnd > 0 && view.colEnd > 0) {
            return new Rect2(view.rowStart, view.colStart, view.rowEnd, view.colEnd);
        }
        return new Rect2(PLOT_INSET, PLOT_INSET, Math.max(0, view.getWidth() - 2 * PLOT_INSET),
                Math.max(0, view.getHeight() - 2 * PLOT_INSET));
    }

    /** Fills area with the part's colour (unless transparent) and strokes its frame line when shown. */
    static void drawPart(Canvas2 canvas, ViewModel part, Rect3 area) {
        if (area.getWidth() <= 0 || area.getHeight() <= 0) {
            return;
        }
        if (part.getFillColor() != null && !part.getFillColor().isTransparent()) {
            canvas.fillArea(new ColorFill(part.getFillColor()), area);
        }
        CssIdentCheck line = part.getLine();
        if (line.isVisible() && line.getWidth() > 0 && line.getColor() != null) {
            canvas.strokeArea(new FillStyle(line.getColor(), (float) line.getWidth()), area);
        }
    }
}
