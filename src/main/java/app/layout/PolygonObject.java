package app.layout;

/**
 * A polygon (freeform) drawn on a sheet (BIFF OBJ type 9): a drawing object that may carry text
 * (its text body). PolygonShape is the preset-shape renderer of the drawing layer.
 */
class PolygonObject extends SheetContext {

    PolygonObject(Container container) {
        super(container, 9, container);
    }
}
