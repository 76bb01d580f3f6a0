package app.layout;

/**
 * The outline effect of a drawing shape (SheetContext.getOutline): a line drawn just outside the
 * shape's own stroke, its width in points and its colour. WidgetRenderer draws it and grows the
 * shadow by its width.
 */
final class ShapeFormat {

    /** The outline's width in points; 0 draws nothing. */
    double width;

    final DropShadow.ShadowColor color = new DropShadow.ShadowColor();

    double getWidth() {
        return this.width;
    }

    void setWidth(double width) {
        this.width = width;
    }

    DropShadow.ShadowColor getColor() {
        return this.color;
    }
}
