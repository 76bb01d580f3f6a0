package app.layout;

/**
 * An oval drawn on a sheet (BIFF OBJ type 3): a drawing object that may carry text (its text body).
 */
class OvalShape extends SheetContext {

    OvalShape(Container container) {
        super(container, 3, container);
    }
}
