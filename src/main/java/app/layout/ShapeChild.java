package app.layout;

/**
 * One text run of a drawing shape (ShapeLayout.getRuns): its text, its font and its text format.
 */
class ShapeChild {

    String text;

    private final StyleFont font;

    /** The run's own text format; null when it uses the shape's. */
    BorderSpec2 format;

    ShapeChild(String text, StyleFont font) {
        this.text = text;
        this.font = font;
    }

    StyleFont getFont() {
        return this.font;
    }
}
