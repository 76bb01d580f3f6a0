package app.layout;

/**
 * Where a chart picture is placed (WrappedGeometry): its box in pixels and the offset of its top
 * edge; nothing in the tree reads the two back yet.
 */
final class GeometryBox {
    private final Rect2 box;
    private final int top;

    GeometryBox(Rect2 box, int top) {
        this.box = box;
        this.top = top;
    }
}
