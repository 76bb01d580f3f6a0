package app.layout;

/**
 * A line drawn on a sheet (BIFF OBJ type 1, ftCmo ot 0x01): a plain drawing object; its line format is the base object's.
 */
class LineShape extends SheetContext {

    LineShape(Container container) {
        super(container, 1, container);
    }
}
