package app.layout;

/**
 * The format of a shape's text or of one text run (ShapeLayout.textFormat, ShapeChild.format): the
 * text fill and the text outline. Text with no fill (kind 1) and no outline (style 1) is not drawn.
 */
class BorderSpec2 {

    private final TextFill properties = new TextFill();

    private final LineWidthSpec lineSpec = new LineWidthSpec();

    /** Whether the shape grows to fit this text (DrawingML spAutoFit on the text body). */
    private boolean autoSize;

    boolean isAutoSize() {
        return this.autoSize;
    }

    void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    TextFill getProperties() {
        return this.properties;
    }

    LineWidthSpec getLineSpec() {
        return this.lineSpec;
    }
}
