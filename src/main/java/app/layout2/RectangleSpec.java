package app.layout2;

/**
 * The text rectangle of a custom geometry (a:rect): its four sides, each the name of a guide or
 * a literal number, as they are written.
 */
final class RectangleSpec {
    private final String left;
    private final String top;
    private final String right;
    private final String bottom;

    RectangleSpec(String left, String top, String right, String bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    final String getLeft() {
        return this.left;
    }

    final String getTop() {
        return this.top;
    }

    final String getRight() {
        return this.right;
    }

    final String getBottom() {
        return this.bottom;
    }
}
