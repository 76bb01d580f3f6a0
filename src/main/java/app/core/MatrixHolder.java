package app.core;

/**
 * matrix stays null until readValue has run; it holds the normalized rectangle.
 */
final class MatrixHolder extends ValueNode {
    private Rectangle matrix;

    @Override protected final void readValue() {
        this.matrix = getReader().readNormalizedRectangle();
    }

    public final Rectangle getMatrix() {
        return this.matrix;
    }
}
