package app.layout;

/**
 * The format of a drawing object's text body (Document5.getBodyFormat): the insets between the
 * object's edges and its text in points, whether the insets follow the text (auto margins), the
 * horizontal and vertical alignment codes (257 left/top, 259 right/bottom, 512 or 1802 centre,
 * 1821 justify ...), the indent level, the line spacing, and the layout codes the shape layout
 * maps onto its own settings (edge style, opacity, scale, visibility).
 */
class TextBodyFormat {

    /** The text's indent level (the layout's indentLevel). */
    int indentLevel;

    private double insetLeft = 7.2;
    private double insetTop = 3.6;
    private double insetRight = 7.2;
    private double insetBottom = 3.6;
    private boolean autoMargin;
    private int horizontalAlignment = 257;
    private int verticalAlignment = 257;
    private int lineSpacing;
    private int edgeStyle = 2;
    private int opacity;
    private double scale = 1.0;
    private boolean visible = true;

    boolean isAutoMargin() {
        return this.autoMargin;
    }

    void setAutoMargin(boolean autoMargin) {
        this.autoMargin = autoMargin;
    }

    /** The left inset in points. */
    double getLeftMargin() {
        return this.insetLeft;
    }

    double getTopMargin() {
        return this.insetTop;
    }

    double getRightMargin() {
        return this.insetRight;
    }

    double getBottomMargin() {
        return this.insetBottom;
    }

    void setInsetLeft(double points) {
        this.insetLeft = points;
    }

    void setInsetTop(double points) {
        this.insetTop = points;
    }

    void setInsetRight(double points) {
        this.insetRight = points;
    }

    void setInsetBottom(double points) {
        this.insetBottom = points;
    }

    int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    int getLineSpacing() {
        return this.lineSpacing;
    }

    void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /** The edge code the layout maps with mapTieCode (0, 1, 3; 2 and others the default). */
    int getEdgeStyle() {
        return this.edgeStyle;
    }

    void setEdgeStyle(int edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    /** The code the layout maps with mapRepeatCode (1, 2; others 0). */
    int getOpacity() {
        return this.opacity;
    }

    void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    double getScale() {
        return this.scale;
    }

    void setScale(double scale) {
        this.scale = scale;
    }

    boolean getVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }
}
