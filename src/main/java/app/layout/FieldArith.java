package app.layout;

/**
 * A named expression or named range of an OpenDocument spreadsheet (table:named-expression /
 * table:named-range), kept as read until the whole spreadsheet element has been read and the names
 * can be defined: the sheet it is local to (0 for names of the whole document), its name, its
 * expression and its cell range address (the fallback when the expression is empty). Any of the
 * texts may be null.
 */
class FieldArith {

    /** The sheet the name is local to, one-based; 0 for a name of the whole document. */
    final int sheetIndex;

    final String name;

    /** The table:expression attribute (a named expression's formula). */
    final String expression;

    /** The table:cell-range-address attribute (a named range's area). */
    final String cellRangeAddress;

    FieldArith(int sheetIndex, String name, String expression, String cellRangeAddress) {
        this.sheetIndex = sheetIndex;
        this.name = name;
        this.expression = expression;
        this.cellRangeAddress = cellRangeAddress;
    }
}
