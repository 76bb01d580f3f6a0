package app.layout;

/**
 * The text frame of a chart text graphic (LabelGraphic.getTextBox): the margin kept between its
 * edge and the text, in pixels, the rectangle the text was last laid out in, and whether its text
 * is drawn smoothed (antialiased) when the chart's text options allow it.
 */
class TextBox {
    private int margin;
    private Rect3 bounds;
    private boolean smooth = true;

    int getMargin() {
        return this.margin;
    }

    void setMargin(int margin) {
        this.margin = margin;
    }

    /** The rectangle the text was last laid out in; null before the first layout. */
    Rect3 getBounds() {
        return this.bounds;
    }

    void setBounds(Rect3 bounds) {
        this.bounds = bounds;
    }

    boolean isSmooth() {
        return this.smooth;
    }

    void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}
