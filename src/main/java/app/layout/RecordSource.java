package app.layout;

/**
 * The options a workbook is loaded with, as the readers take them (WorkbookReader; MarkedContent
 * extends them): the load limits (the most rows read per sheet; no limit by default), the filter
 * deciding which parts are loaded (null: everything) and whether cell formats are kept. A new set
 * loads everything and keeps the formats.
 */
class RecordSource {

    /** The load limits: the most rows read per sheet. */
    static final class Limits {

        private int maxRows = Integer.MAX_VALUE;

        int getMaxRows() {
            return this.maxRows;
        }
    }

    private final Limits limits = new Limits();

    /** Which parts are loaded; null loads every part. */
    private Object filter;

    private boolean preserveFormats = true;

    /** Whether a loaded workbook's macros stay enabled (false: the VBA project is loaded disabled). */
    boolean macrosEnabled = true;

    /** Whether the cell metadata part (XLSX metadata.xml) is loaded and checked with the cached data. */
    boolean cellMetadataEnabled;

    /** The default column widths given to every loaded worksheet after its header; null: the file's own. */
    private SheetFormat sheetDefault;

    private final Selection selection = new Selection();

    /** The sheets to load, by index in the workbook's sheet order; getIndexes() null loads every sheet. */
    static final class Selection {

        private int[] indexes;

        int[] getIndexes() {
            return this.indexes;
        }

        void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    SheetFormat getSheetDefault() {
        return this.sheetDefault;
    }

    void setSheetDefault(SheetFormat sheetDefault) {
        this.sheetDefault = sheetDefault;
    }

    /** The sheet selection; never null. */
    Selection getSelection() {
        return this.selection;
    }

    Limits getLimits() {
        return this.limits;
    }

    Object getFilter() {
        return this.filter;
    }

    boolean isPreserveFormats() {
        return this.preserveFormats;
    }

    /** Takes over other's limits, filter and format setting (MarkedContent.wrap). */
    void assign(RecordSource other) {
        if (other == null) {
            return;
        }
        this.limits.maxRows = other.limits.maxRows;
        this.filter = other.filter;
        this.preserveFormats = other.preserveFormats;
        this.macrosEnabled = other.macrosEnabled;
        this.cellMetadataEnabled = other.cellMetadataEnabled;
        this.sheetDefault = other.sheetDefault;
        this.selection.indexes = other.selection.indexes;
    }
}
