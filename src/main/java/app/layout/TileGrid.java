package app.layout;

/**
 * A grid of constant values as array formulas and matrix functions produce them (boolean, double
 * and int arrays, value grids): rows of possibly different length, read by position.
 */
interface TileGrid {

    /** Whether the cell (row, column) holds the same value as the operand. */
    boolean matches(int row, int column, Operand value);

    /** The number of rows. */
    int rowCount();

    /** The length of the longest row. */
    int columnCount();

    /** The length of one row. */
    int rowLength(int row);

    /** One row as an array value. */
    ArrayValue row(int row);

    /** Appends the cell's value as formula text. */
    void appendCell(int row, int column, StringBuilder out, FormulaPrinter printer);

    /** Whether the other grid holds the same values. */
    boolean contentEquals(TileGrid other);

    /** The cell as an operand. */
    Operand cellAt(int row, int column);

    /** The cell's raw value (Boolean, Double, Integer, String ...). */
    Object evaluate(int row, int column, EvalContext context);

    /** The value type the grid reports for a row (for example 2 for booleans). */
    int rowType(int row);
}
