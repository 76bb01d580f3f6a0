package app.layout;

/**
 * A form label on a sheet (BIFF OBJ type 14): its caption is the base object's text body.
 */
class LabelShape extends SheetContext {

    LabelShape(Container container) {
        super(container, 14, container);
    }
}
