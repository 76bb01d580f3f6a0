package app.layout2;

/**
 * The shape a shape's run properties are linked to: PropertyResolver copies the font info (key
 * 781) of that shape's first child shape into the resolved copy.
 */
final class ShapeLink {
    private final ShapeBase container;

    ShapeLink(ShapeBase container) {
        this.container = container;
    }

    /** The linked shape; its first child is the shape whose font info is copied. */
    final ShapeBase getContainer() {
        return container;
    }
}
