package app.layout;

/**
 * One extension property of a cell format (an ExtProp of the XFEXT / DXF extension records, as
 * FormulaCache keeps them): its type and its value. Types 4 and 5 the fill's foreground and
 * background colours, 6 the gradient fill (a ChartSeries whose items are the gradient stops), 7 to
 * 11 the top, bottom, left, right and diagonal border colours, 13 the text colour (the colours a
 * ColorSpec), 14 the font scheme (1 major, 2 minor) and 15 the indent level.
 */
class CellValue {

    /** The property type. */
    int kind;

    /** The property value: a ColorSpec, a ChartSeries or a number, by type. */
    Object payload;
}
