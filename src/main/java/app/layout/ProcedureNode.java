package app.layout;

/**
 * The cell change revision of an XLSB revision log (BrtRRChgCell, record 409) as
 * SectionParser.readProcedure reads it (SectionParser2 reads the BIFF8 RRDChgCell under the same
 * names): the row and column of the cell, the flag word's bits, the font runs of the new value's
 * text (textRuns), the old and new cell values (cachedValue / currentValue) and the old and new
 * differential formats (firstRange / secondRange).
 */
class ProcedureNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    /** The row of the changed cell. */
    int row;

    /** The column of the changed cell. */
    short column;

    boolean hidden;
    boolean locked;
    boolean hasInputStyle;
    boolean calculated;
    boolean shared;
    boolean hasOutputStyle;

    int level;

    boolean visible;
    boolean checked;
    boolean dirty;

    /** The font runs that follow the flags; null when the record has none. */
    TextRun[] textRuns;

    /** The old (cachedValue) and new (currentValue) cell values; null when absent. */
    CellValue3 cachedValue;
    CellValue3 currentValue;

    /** The old and new differential formats (DXF); null when absent. */
    BlockBox firstRange;
    BlockBox secondRange;

    /** The old and new formats as the BIFF8 RRDChgCell carries them (SectionParser2); null when absent. */
    Options2 inputStyle;
    Options2 outputStyle;

    ProcedureNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
