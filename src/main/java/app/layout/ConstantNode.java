package app.layout;

/**
 * Revision record 421 of an XLSB revision log as SectionParser.readConstant reads it: after the
 * revision header, a type id, a length and a text.
 */
class ConstantNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    int typeId;

    int length;

    String text;

    /**
     * The BIFF8 layout SectionParser2.readConstant reads instead: a cell range (8 bytes), then two
     * 16-bit values (a type code and a value after it).
     */
    CellRange value;
    int typeCode;
    int extra;

    ConstantNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
