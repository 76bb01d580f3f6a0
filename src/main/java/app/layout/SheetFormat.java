package app.layout;

/**
 * The default column widths of a sheet, in characters of the default font's digit width:
 * the DEFCOLWIDTH width and the STANDARDWIDTH width (8.43 when neither record is present).
 */
class SheetFormat {

    double defaultColumnWidth = 8.43;

    double standardColumnWidth = 8.43;
}
