package app.layout;

/**
 * A drawing object of a type the BIFF reader makes no own class for (BIFF OBJ types outside the
 * form controls and plain shapes): kept as an Office Art object (type 30) with the base object's
 * settings.
 */
class GenericShape extends SheetContext {

    GenericShape(Container container) {
        super(container, 30, container);
    }
}
