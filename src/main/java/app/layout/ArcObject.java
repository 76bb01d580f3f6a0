package app.layout;

/**
 * An arc drawn on a sheet (BIFF OBJ type 4): a drawing object that may carry text (its text body).
 * ArcShape is the preset-shape renderer of the same name's meaning in the drawing layer.
 */
class ArcObject extends SheetContext {

    ArcObject(Container container) {
        super(container, 4, container);
    }
}
