package app.layout;

/**
 * A form button on a sheet (BIFF OBJ type 7): its caption is the base object's text body.
 */
class ButtonShape extends SheetContext {

    ButtonShape(Container container) {
        super(container, 7, container);
    }
}
