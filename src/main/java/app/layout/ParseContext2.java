package app.layout;

/**
 * What the binary workbook (XLSB) style reader works with (RecordDecoder): the context of the
 * workbook being loaded, whose model receives the fonts, formats and styles, and the reader of the
 * workbook package, which maps the file's cell format indexes to the workbook's styles.
 */
class ParseContext2 {
    /** The context of the workbook being loaded. */
    final Context2 context;

    /** The reader of the workbook package the styles part belongs to. */
    final WorkbookReader workbookReader;

    /** The context of the workbook being loaded, as the sheet reader names it (the same object as context). */
    final Context2 settings;

    /** The reader of the workbook package, as the sheet reader names it (the same object as workbookReader). */
    final WorkbookReader styleTable;

    /** The context of the workbook being loaded, as the workbook-part readers name it (the same object as context). */
    final Context2 book;

    /** The same object as context (the pivot table reader's name). */
    final Context2 environment;

    /** The reader of the workbook package (the list-object reader's name; the same object as workbookReader). */
    final WorkbookReader reader;

    /** What the binary workbook reader keeps while it loads (external links, sheet states). */
    final BookState bookState;

    /** The reader of the workbook's styles part, once it runs; the sheet readers hand it their record stream. */
    RecordDecoder recordDecoder;

    ParseContext2(Context2 context, WorkbookReader workbookReader) {
        this.context = context;
        this.workbookReader = workbookReader;
        this.settings = context;
        this.styleTable = workbookReader;
        this.book = context;
        this.environment = context;
        this.reader = workbookReader;
        this.bookState = new BookState(context == null ? null : context.getWorkbook());
    }
}
