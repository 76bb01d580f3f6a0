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

    ParseContext2(Context2 context, WorkbookReader workbookReader) {
        this.context = context;
        this.workbookReader = workbookReader;
    }
}
