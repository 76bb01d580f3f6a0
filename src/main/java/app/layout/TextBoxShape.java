package app.layout;

/**
 * A text box on a sheet (BIFF OBJ type 6; the BIFF5 reader also makes one for an edit box, type 13): its text is the base object's text body.
 */
class TextBoxShape extends SheetContext {

    TextBoxShape(Container container) {
        super(container, 6, container);
    }
}
