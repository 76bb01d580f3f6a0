package app.layout;

/**
 * A rectangle drawn on a sheet (BIFF OBJ type 2): a drawing object that may carry text (its text body).
 */
class RectangleShape extends SheetContext {

    RectangleShape(Container container) {
        super(container, 2, container);
    }
}
