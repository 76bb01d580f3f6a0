package app.layout;

/**
 * The pivot tables of a sheet (Sheet.getPivotTables), in the order they were read or added:
 * the readers add each table as they meet it (addTable / addModel) and the writers and the sheet
 * renderer walk them by index.
 */
public class CellTable extends AbstractItemList {

    /** The sheet the tables lie on; null for a list that belongs to no sheet. */
    private final Sheet sheet;

    CellTable() {
        this(null);
    }

    CellTable(Sheet sheet) {
        this.sheet = sheet;
    }

    Sheet getSheet() {
        return this.sheet;
    }

    @Override
    public SheetModel get(int index) {
        return (SheetModel) this.items.get(index);
    }

    /** Appends table and returns its index. */
    int addTable(SheetModel table) {
        this.items.add(table);
        return this.items.size() - 1;
    }

    /**
     * Makes a pivot table named name at row, column of the sheet over the source range, appends it
     * and returns its index. The table covers its top-left cell until it is laid out.
     */
    int addPivot(CellRange source, int row, int column, String name) {
        SheetModel table = new SheetModel(this.sheet);
        table.setName(name);
        table.sourceRange = source;
        table.firstRow = row;
        table.lastRow = row;
        table.firstCol = column;
        table.lastCol = column;
        return this.addTable(table);
    }

    /** Appends table and returns its index (as addTable). */
    int addModel(SheetModel table) {
        return this.addTable(table);
    }
}
