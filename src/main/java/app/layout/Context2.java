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
}
