package app.layout;

/**
 * The fill pattern of a chart element's format (Transformer): its pattern style, 0 for none. A
 * format whose pattern style is 0 counts as empty.
 */
class PatternInfo {

    private int style;

    int getStyle() {
        return this.style;
    }

    void copyFrom(PatternInfo other) {
        this.style = other.style;
    }

    boolean isSameAs(PatternInfo other) {
        return other != null && this.style == other.style;
    }
}
