package app.layout;

/**
 * The margins between a shape's edges and its text (DrawingML bodyPr lIns/tIns/rIns/bIns), in the
 * drawing units of the shape's bounds (pixels at 96 dpi). New insets hold the DrawingML defaults:
 * 0.1 inch left and right, 0.05 inch top and bottom.
 */
class TextInsets {
    private double left = 9.6;
    private double top = 4.8;
    private double right = 9.6;
    private double bottom = 4.8;

    double getLeft() {
        return this.left;
    }

    double getTop() {
        return this.top;
    }

    double getRight() {
        return this.right;
    }

    double getBottom() {
        return this.bottom;
    }

    TextInsets() {
    }

    /** Insets with the given sides (ScoreLayoutBuilder starts from all zero and sets the sides its margin rule names). */
    TextInsets(double left, double top, double right, double bottom) {
        set(left, top, right, bottom);
    }

    void setLeft(double left) {
        this.left = left;
    }

    void setTop(double top) {
        this.top = top;
    }

    void setRight(double right) {
        this.right = right;
    }

    void setBottom(double bottom) {
        this.bottom = bottom;
    }

    void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    void copyFrom(TextInsets source) {
        set(source.left, source.top, source.right, source.bottom);
    }
}
