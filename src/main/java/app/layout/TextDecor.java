package app.layout;

/**
 * The effects a legend entry's text is drawn with: a shadow (offset in hundredths of the symbol
 * font size, below the text) and an outline. Text with either is aligned to the symbol font's base
 * line.
 */
class TextDecor {
    private boolean shadow;
    private boolean outline;
    private double shadowOffset;

    boolean hasShadow() {
        return this.shadow;
    }

    void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    boolean hasOutline() {
        return this.outline;
    }

    void setOutline(boolean outline) {
        this.outline = outline;
    }

    /**
     * The shadow's distance below the text, in hundredths of the symbol font size.
     */
    double getShadowOffset() {
        return this.shadowOffset;
    }

    void setShadowOffset(double shadowOffset) {
        this.shadowOffset = shadowOffset;
    }
}
