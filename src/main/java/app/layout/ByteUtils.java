package app.layout;

/**
 * A table (list object) of a sheet: its name and id, unique in the workbook, the list that holds
 * it, and the block of cells it covers, header row included.
 */
class ByteUtils {
    TableList owner;
    private String name;
    private int id;
    /** The cells the table covers. */
    private final CellRange range = new CellRange();

    ByteUtils(TableList owner) {
        this.owner = owner;
    }

    ByteUtils(TableList owner, String name, int id) {
        this.owner = owner;
        this.name = name;
        this.id = id;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    int getId() {
        return this.id;
    }

    void setId(int id) {
        this.id = id;
    }

    int getFirstRow() {
        return this.range.firstRow;
    }

    void setFirstRow(int row) {
        this.range.firstRow = row;
    }

    int getLastRow() {
        return this.range.lastRow;
    }

    void setLastRow(int row) {
        this.range.lastRow = row;
    }

    int getFirstColumn() {
        return this.range.firstColumn;
    }

    void setFirstColumn(int column) {
        this.range.firstColumn = column;
    }

    int getLastColumn() {
        return this.range.lastColumn;
    }

    void setLastColumn(int column) {
        this.range.lastColumn = column;
    }

    /** Whether the cell at row and column lies in the table. */
    boolean contains(int row, int column) {
        return this.range.contains(row, column);
    }
}
