package app.layout;

/**
 * Where a shape's text sits relative to its text box (ShapeLayout.getAttachment): the offset the
 * text is moved by, in drawing units. Both are 0 (the text stays in its box) unless a reader sets them.
 */
class ShapeAttachment {

    private double offsetX;

    private double offsetY;

    double getOffsetX() {
        return this.offsetX;
    }

    double getOffsetY() {
        return this.offsetY;
    }
}
