package app.layout;

/**
 * Paints the chart area of a sheet view before its body (ImageChartBuilder.paint): the chart
 * model's fill colour over the whole view, then its frame line around it.
 */
final class ChartAreaPainter {

    private ChartAreaPainter() {
    }

    static void apply(Canvas2 canvas, ImageChartBuilder view) {
        if (canvas == null) {
            return;
        }
        ViewModel model = view.getZoomModel();
        Rect3 area = new Rect3(0f, 0f, view.getWidth(), view.getHeight());
        SheetViewRenderer.drawPart(canvas, model, area);
    }
}
