package app.layout;

/**
 * Where and how a JSON document is imported (CellFormatter2): the cell its layout starts at (row,
 * column) and the layout options (GridLayoutBuilder's JsonImportOptions). Passed in as the load
 * options; other load options import at A1 with default layout options.
 */
class FieldNodeBase extends RecordSource {

    /** The row the imported block starts at (0-based). */
    int row;

    /** The column the imported block starts at (0-based). */
    int column;

    /** How the values are laid out. */
    JsonImportOptions layout = new JsonImportOptions();

    /** The import settings in options when it holds them, else the defaults (A1, default layout). */
    static FieldNodeBase fromRecord(RecordSource options) {
        return options instanceof FieldNodeBase ? (FieldNodeBase) options : new FieldNodeBase();
    }
}
