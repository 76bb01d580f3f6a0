package app.layout;

/**
 * An object a sheet part declares for one of its drawing shapes (XLSB BrtOleObject / BrtActiveX,
 * XLSX oleObject / control): the id of the shape it belongs to (shapeId) and the package part that
 * holds its data (target, resolved from the part's relationship; null when none). The sheet reader
 * keeps these by shape id until the drawing is read.
 */
abstract class ObjectLink {

    /** The id of the drawing shape the object belongs to. */
    int shapeId;

    /** The package part with the object's data (the resolved relationship target); null when none. */
    String target;

    /** The flag the readers create the object with (false from the XLSB sheet reader); nothing reads it yet. */
    final boolean flag;

    ObjectLink(boolean flag) {
        this.flag = flag;
    }
}
