package app.layout;

/**
 * Writes an imported JSON value tree into the active sheet of a workbook (CellFormatter2): the
 * titles and values are laid out from the node's start cell by GridLayoutBuilder. An empty
 * document (type -1, no value) writes nothing; a workbook without sheets gets one first.
 */
final class CellWriter {

    private CellWriter() {
    }

    /**
     * Lays value out in context's active sheet at node's start cell. type is the root value's kind
     * (-1: nothing was read), isArray whether the root is an array (a list of records).
     */
    static void write(IndexedValue2 value, int type, boolean isArray, Context2 context, FieldNodeBase node) {
        if (value == null || type < 0) {
            return;
        }
        Workbook2 sheets = context.getSheets();
        if (sheets.getCount() == 0) {
            sheets.addSheet("Sheet1");
        }
        int active = sheets.getActiveIndex();
        Sheet sheet = sheets.get(active >= 0 && active < sheets.getCount() ? active : 0);
        CellFactory cells = sheet.getCells();
        if (cells.getIndexSet() == null) {
            // A sheet without a cell store yet gets one sized for a block of records.
            cells.allocate(isArray ? 1024 : 64, 16, 4);
        }
        new GridLayoutBuilder(cells, node.row, node.column, node.layout).layout(value);
    }
}
