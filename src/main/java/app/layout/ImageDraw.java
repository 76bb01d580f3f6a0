package app.layout;

/**
 * Paints the area fills of the sheet views (a ChartSeriesBase: ScheduleState's phase is the fill
 * type -- 0 none, 1 automatic, 2 solid, 3 gradient, 4 picture, 5 pattern --, time the foreground
 * and baseTime the background colour), as Renderer.createBrush does for the page views.
 */
final class ImageDraw {

    private ImageDraw() {
    }

    /** The brush fill paints box with; null when nothing is painted. */
    static ImageResource createPaint(ChartSeriesBase fill, Rect3 box) {
        if (fill == null) {
            return null;
        }
        app.core.Color2 fore = fill.getTime();
        switch (fill.getPhase()) {
            case 0:
                return null;
            case 3: {
                app.core.Color2 back = fill.getBaseTime();
                if (fore == null || back == null || box == null) {
                    return fore == null ? null : new ColorFill(fore);
                }
                return new LinearGradient2(new Point(box.getX(), box.getY()), new Point(box.getX(), box.getY() + box.getHeight()), fore, back);
            }
            default:
                if (fore == null || fore.isTransparent()) {
                    return null;
                }
                return new ColorFill(fore);
        }
    }

    /** Fills box on canvas with fill. */
    static void paint(Canvas2 canvas, Rect3 box, ChartSeriesBase fill) {
        ImageResource brush = createPaint(fill, box);
        if (brush == null) {
            return;
        }
        try {
            canvas.fillArea(brush, box);
        } finally {
            brush.dispose();
        }
    }
}
