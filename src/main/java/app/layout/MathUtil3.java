package app.layout;

/**
 * Measuring helpers of the label text layout (TextLayout).
 */
class MathUtil3 {

    private MathUtil3() {
    }

    /**
     * The size of text drawn in style on canvas. The flag is the layout's output mode (TextLayout
     * passes its printing flag); the canvas measures the same either way, so it only travels along.
     */
    static Size measure(Canvas2 canvas, boolean printing, String text, DrawingFont style) {
        Size size = canvas.measureString(text, style);
        return new Size(size.getWidth(), size.getHeight());
    }

    /** The smallest whole number of pixels that holds value. */
    static int roundUp(float value) {
        return (int) Math.ceil(value);
    }
}
