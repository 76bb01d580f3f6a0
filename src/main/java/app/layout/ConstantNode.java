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

    ConstantNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
