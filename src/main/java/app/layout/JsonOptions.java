package app.layout;

/**
 * The options of a JSON export of a workbook (JsonResultWriter, RangeJsonWriter): the area and
 * the sheets to export, whether the first row holds the keys and how many rows are scanned to
 * find labels for every column, whether rows become objects or arrays, how text cells with
 * hyperlinks are written, how numbers, empty rows and missing cells come out, and the indent of
 * pretty output (empty: compact). A new set exports every sheet's used range, compactly, with a
 * header row, rows as objects, numbers as numbers, and empty rows as null.
 */
class JsonOptions extends Config {

    /** The indent of pretty output; empty for compact output. */
    String prefix = "";

    /** Whether the first row of the area holds the keys. */
    boolean withHeader = true;

    /** Whether withHeader was set by the caller (setHasHeaderRow) rather than left at its default. */
    boolean headerRowSpecified;

    /** Whether a row is written as an object keyed by the column names (else as an array). */
    boolean asObjects = true;

    /**
     * How a text cell with a hyperlink is written: 0 its text, 1 the link address, 2 the link as
     * HTML.
     */
    int columnMode;

    /** How many rows after the first are scanned for labels of columns that have none yet. */
    int headerScanLimit;

    /** Whether the output is one object keyed by sheet name even for a single sheet. */
    boolean exportAsObject;

    private boolean nestedOutput;
    private boolean convertNumericData;
    private boolean skipEmptyRows;
    private boolean exportNullValues;
    private int[] sheetIndexes;
    private CellRange exportArea = new CellRange(0, 0, -1, -1);

    /** Takes over the save settings of a general options object. */
    void load(Config key) {
        if (key != null) {
            this.format = key.format;
            this.copyFrom(key);
        }
    }

    String getIndent() {
        return this.prefix;
    }

    void setHasHeaderRow(boolean hasHeaderRow) {
        this.withHeader = hasHeaderRow;
        this.headerRowSpecified = true;
    }

    /** The cells to export; empty (the default) exports each sheet's used range. */
    CellRange getExportArea() {
        return this.exportArea;
    }

    /** Whether multi-level headers are written as nested objects (the column tree). */
    boolean isNestedOutput() {
        return this.nestedOutput;
    }

    /** Whether numbers are written as text (their cell text) rather than as JSON numbers. */
    boolean isConvertNumericData() {
        return this.convertNumericData;
    }

    /** Whether empty rows are left out rather than written as null. */
    boolean isSkipEmptyRows() {
        return this.skipEmptyRows;
    }

    /** Whether missing cells are written as null values. */
    boolean isExportNullValues() {
        return this.exportNullValues;
    }

    boolean isExportAsObject() {
        return this.exportAsObject;
    }

    /** The indexes of the sheets to export; null exports every worksheet in order. */
    int[] getSheetIndexes() {
        return this.sheetIndexes;
    }
}
