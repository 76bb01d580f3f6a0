package app.core;

/**
 * matrix stays null until read has run; it holds the normalized rectangle.
 */
final class MatrixHolder extends ValueNode {
    private Rectangle matrix;

    @Override protected final void read() {
        this.matrix = getReader().readBox();
    }

    public final Rectangle getMatrix() {
        return this.matrix;
    }
}
