package app.layout;

/**
 * The load options of an OpenDocument spreadsheet (format code 14) as its reader keeps them
 * (WorkbookContext): the options it was given when they already are such, else new ones that take
 * over the given load options (LoadOptions.load).
 */
class Document4 extends LoadOptions {

    Document4(int mode) {
        super(mode);
    }
}
