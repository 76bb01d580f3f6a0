/*
 * Pairs Options with a fixed rectangle: their bounds, found by a new TransformAccumulator,
 * combined with the base rectangle.
 */
package app.core;

public final class ResourcePair {
    private Options first;
    private Rectangle second;

    ResourcePair(Options options, Rectangle base) {
        this.first = options;
        TransformAccumulator accumulator = new TransformAccumulator();
        Rectangle rectangle = accumulator.evaluate(options);
        this.second = Rectangle.combine(base, rectangle);
    }

    public final Rectangle getSecond() {
        return this.second;
    }

    public final Options getFirst() {
        return this.first;
    }
}
