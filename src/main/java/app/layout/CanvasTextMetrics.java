package app.layout;

/**
 * Text measures on a drawing surface in whole pixels, as the sheet view's data table lays out
 * its labels (ChartLayout): the size of a short text, and the size of a text laid out in a box.
 * (TextMeasurer is the cell layout's font-metrics measurer; this one asks the canvas.)
 */
final class CanvasTextMetrics {

    private CanvasTextMetrics() {
    }

    /** The size text takes in font on canvas, rounded up to whole pixels. */
    static IntSize measureCharSize(Canvas2 canvas, String text, DrawingFont font) {
        Size size = canvas.measureString(text, font);
        return new IntSize((int) Math.ceil(size.getWidth()), (int) Math.ceil(size.getHeight()));
    }

    /**
     * The size text takes when laid out in maxSize: lines no wider than the box less margin on
     * each side, margin added around, rounded up to whole pixels and never larger than the box
     * (text that does not fit is cut, as a layout box cuts it). alignment and lineAlignment (0
     * near, 1 centre, 2 far) and the text flags place the text; they do not change its size.
     */
    static IntSize measureText(Canvas2 canvas, String text, int margin, DrawingFont font, Size maxSize,
            int alignment, int lineAlignment, int flags) {
        PaintState paint = new PaintState(PaintState.genericDefault());
        paint.setAlignment(alignment);
        paint.setLineAlignment(lineAlignment);
        int maxWidth = Math.max(1, (int) Math.floor(maxSize.getWidth()) - 2 * margin);
        Size size = canvas.measureText(text, font, maxWidth, paint);
        int width = (int) Math.ceil(size.getWidth()) + 2 * margin;
        int height = (int) Math.ceil(size.getHeight()) + 2 * margin;
        return new IntSize(Math.min(width, (int) Math.ceil(maxSize.getWidth())),
                Math.min(height, (int) Math.ceil(maxSize.getHeight())));
    }

    /** The size text takes laid out in bounds (measureText with the bounds as the box). */
    static IntSize layoutText(Canvas2 canvas, String text, int margin, DrawingFont font, IntSize bounds,
            int alignment, int lineAlignment, int flags) {
        return measureText(canvas, text, margin, font, new Size(bounds.getWidth(), bounds.getHeight()),
                alignment, lineAlignment, flags);
    }
}
