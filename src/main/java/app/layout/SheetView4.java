package app.layout;

/**
 * The sheet an ODS import is reading into, as its content rules see it (WorkbookContext.getView:
 * made once from the sheet active at that moment): the import context and the sheet.
 */
class SheetView4 {

    /** The import context (its document, options and lookup tables). */
    final WorkbookContext workbook;

    /** The sheet being read. */
    final Sheet sheet;

    SheetView4(WorkbookContext workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }
}
