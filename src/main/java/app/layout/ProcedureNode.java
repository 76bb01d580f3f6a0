package app.layout;

/**
 * The cell change revision of an XLSB revision log (BrtRRChgCell, record 409) as
 * SectionParser.readProcedure reads it: the row (ownerId) and column (style) of the cell, the
 * flag word's bits, the font runs of the new value's text (entries), the new and old cell values
 * (secondValue / firstValue) and the new and old differential formats (secondRange / firstRange).
 */
class ProcedureNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    /** The row of the changed cell. */
    int ownerId;

    /** The column of the changed cell. */
    short style;

    boolean hasFlag40;
    boolean hasFlag80;
    boolean hasFlag100;
    boolean hasFlag400;
    boolean hasFlag800;
    boolean hasFlag1000;

    int level;

    boolean hasOption1;
    boolean hasOption2;
    boolean hasOption4;

    /** The font runs that follow the flags; null when the record has none. */
    TextRun[] entries;

    /** The old and new cell values; null when absent. */
    CellValue3 firstValue;
    CellValue3 secondValue;

    /** The old and new differential formats (DXF); null when absent. */
    BlockBox firstRange;
    BlockBox secondRange;

    ProcedureNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
