package app.layout;

/** A dialog frame on a dialog sheet (BIFF OBJ type 15): its caption is the base object's text body. */
class DialogShape extends SheetContext {

    DialogShape(Container container) {
        super(container, 15, container);
    }
}
