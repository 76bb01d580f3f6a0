package app.layout;

/**
 * Lays out and draws a PageView chart of the types PageView.usesVectorRenderer lists. prepare
 * places the chart's boxes in the chart area: the title at the top, then the legend beside the
 * plot area (TableLayout.layoutAlignedBox, which shrinks the page's plot rectangle, defaultRect,
 * to leave room for it). render draws the plot area's fill and border, the title and the legend
 * entries through the view's own painters (PanelFormat, LabelWidget, TableLayout).
 */
final class VectorRenderer {

    private VectorRenderer() {
    }

    static void prepare(PageView page) {
        Rect2 area = page.getMargins();
        page.defaultRect = new Rect2(area.getX(), area.getY(), area.getWidth(), area.getHeight());

        // The title goes first: the legend is placed below it when it takes room at the top.
        page.getPager().layout(page.getLabel(), area);
        if (page.getPager().isWrapping() && !page.getPager().isAligned()) {
            int used = page.getPager().getRulers().leftRuler.getBottom() + 8 - page.defaultRect.getY();
            page.defaultRect.setY(page.defaultRect.getY() + used);
            page.defaultRect.setHeight(Math.max(0, page.defaultRect.getHeight() - used));
        }

        ElementNode2 node = firstNode(page);
        ChartLayoutBox box = page.getLayoutBox();
        if (node != null && box != null && box.hasVisibleData()) {
            Rect2[] bounds = new Rect2[] { new Rect2(page.defaultRect.getX(), page.defaultRect.getY(), page.defaultRect.getWidth(), page.defaultRect.getHeight()) };
            TableLayout.layoutAlignedBox(page.getCanvas(), box, node, bounds);
            TableLayout.adjustCenter(box, bounds[0]);
        }

        page.prepared = true;
    }

    static void render(PageView page) {
        drawPlotArea(page);

        page.getLabel().applyLayout();

        ElementNode2 node = firstNode(page);
        ChartLayoutBox box = page.getLayoutBox();
        if (node != null && box != null && box.hasVisibleData()) {
            TableLayout.layoutItems(page.getCanvas(), box, node);
        }
    }

    /** The first series node of the chart, which the legend entries take their symbols from; null for none. */
    static ElementNode2 firstNode(PageView page) {
        ChildList children = page.getChildren();
        return children == null || children.getCount() == 0 ? null : children.getNode(0);
    }

    /** Fills the plot area and strokes its border, as the frame is drawn (fill first, border on top). */
    static void drawPlotArea(PageView page) {
        PanelFormat panel = page.getPlotPanel();
        Rect2 plot = page.defaultRect;
        if (panel == null || plot.getWidth() <= 0 || plot.getHeight() <= 0) {
            return;
        }

        Rect3 rect = new Rect3(plot.getX(), plot.getY(), plot.getWidth(), plot.getHeight());
        panel.getBorder().updateColor();
        panel.getFill().refresh();
        panel.getFill().fillRect(rect);
        panel.getBorder().drawShape(rect);
    }
}
