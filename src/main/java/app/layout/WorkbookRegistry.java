package app.layout;

/**
 * The workbook's registry of items that extended formula tokens (subtype 7) number: its cells are
 * read through columnSource (a sheet's row source), the item standing in the row the token numbers
 * at the column the token's byte gives (FormulaPrinter.visitExtended). The source is attached when
 * the registry is loaded; null while the workbook has none.
 */
class WorkbookRegistry {

    RowColumnSource columnSource;
}
