package app.layout;

/**
 * Where the sheets of an OOXML workbook are read from once the workbook part is read
 * (BookPackage.sheetIndex, WorkbookLoader.applyWorkbookView): the shared strings, styles and theme
 * parts, the order the sheets are read in and their indexes, and whether default sheet data is
 * read.
 */
class SheetIndex {
    String sharedStringsPath;
    String stylesPath;
    java.util.ArrayList themePaths;
    /** The order the sheets are read in, as the workbook reader lists it. */
    Object sheetOrder;
    int[] sheetIndexes;
    boolean readDefaults;
}
