package app.layout;

/**
 * Lays out and draws a PageView chart of the types PageView.usesVectorRenderer does not list. It
 * differs from VectorRenderer in the legend only: the box is placed relative to the available
 * area (TableLayout.layoutAlignedBoxLegacy) and its entries are laid out over all items, wrapped
 * to the chart's maximum width (TableLayout.layoutItemsWrapped). Title and plot area are laid out
 * and drawn as VectorRenderer does.
 */
final class LegacyRenderer {

    private LegacyRenderer() {
    }

    static void prepare(PageView page) {
        Rect2 area = page.getMargins();
        page.defaultRect = new Rect2(area.getX(), area.getY(), area.getWidth(), area.getHeight());

        page.getPager().layout(page.getLabel(), area);
        if (page.getPager().isWrapping() && !page.getPager().isAligned()) {
            int used = page.getPager().getRulers().leftRuler.getBottom() + 8 - page.defaultRect.getY();
            page.defaultRect.setY(page.defaultRect.getY() + used);
            page.defaultRect.setHeight(Math.max(0, page.defaultRect.getHeight() - used));
        }

        ChartLayoutBox box = page.getLayoutBox();
        if (VectorRenderer.firstNode(page) != null && box != null && box.hasVisibleData()) {
            Rect2[] bounds = new Rect2[] { new Rect2(page.defaultRect.getX(), page.defaultRect.getY(), page.defaultRect.getWidth(), page.defaultRect.getHeight()) };
            TableLayout.layoutAlignedBoxLegacy(page.getCanvas(), box, bounds);
            TableLayout.adjustCenter(box, bounds[0]);
        }

        page.prepared = true;
    }

    static void render(PageView page) {
        VectorRenderer.drawPlotArea(page);

        page.getLabel().applyLayout();

        ElementNode2 node = VectorRenderer.firstNode(page);
        ChartLayoutBox box = page.getLayoutBox();
        if (node != null && box != null && box.hasVisibleData()) {
            TableLayout.layoutItemsWrapped(page.getCanvas(), box, false, node);
        }
    }
}
