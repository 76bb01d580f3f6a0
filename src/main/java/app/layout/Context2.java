package app.layout;

/**
 * The root of one loaded or created spreadsheet document: the workbook model (its sheets, names,
 * styles and reference tables), the settings it was loaded with and the file format version the
 * readers found. Readers, writers and the formula printer reach the model through it.
 */
public class Context2 {
    /** The workbook model; it is also the collection of the sheets. */
    Workbook2 sheets;
    /**
     * The workbook settings: code page, password and encryption, 1904 dates, book options, the
     * options it was loaded with.
     */
    SectionInfo settings;
    /**
     * The file format version the document was read from (5 for BIFF5, 8 for BIFF8, 15 for the
     * XML formats); 0 while unknown.
     */
    int version;
    /** Whether formulas are printed without the optional spaces. */
    boolean compact;
    /** The name (with its folder) of the file the document was opened from; null for a new one. */
    String fileName;
    /**
     * The format the opener detected the document in (its format code: 5 the binary xls format,
     * 6 xlsx, 1 delimited text ...); external link names made for an unsaved book take its
     * extension.
     */
    int fileFormat;

    public Context2() {
        this.sheets = new Workbook2();
        this.sheets.context = this;
    }

    /**
     * The sheets of the document, in tab order.
     */
    public Workbook2 getSheets() {
        return this.sheets;
    }

    /**
     * The workbook model: names, styles, reference tables and the sheets.
     */
    Workbook2 getWorkbook() {
        return this.sheets;
    }

    SectionInfo getSettings() {
        return this.settings;
    }

    /** The workbook model as the record readers and renderers resolve styles and colors against it. */
    Workbook2 getSheetModel() {
        return this.sheets;
    }

    int getVersion() {
        return this.version;
    }

    /** The index of this workbook's own entry in the external book list. */
    int getSelfBookIndex() {
        return this.sheets.getSelfIndex();
    }

    /** The sheet named name, or null. */
    Sheet findSheet(String name) {
        return this.sheets.findSheet(name);
    }

    boolean isCompact() {
        return this.compact;
    }

    String getFileName() {
        return this.fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    int getFileFormat() {
        return this.fileFormat;
    }

    void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * The folder of the file the document was opened from, with its trailing separator, so that a
     * relative name can be appended; "" when the name has no folder, null without a file name.
     */
    String getDirectory() {
        if (this.fileName == null) {
            return null;
        }
        int end = Math.max(this.fileName.lastIndexOf('/'), this.fileName.lastIndexOf('\\'));
        return this.fileName.substring(0, end + 1);
    }
}
