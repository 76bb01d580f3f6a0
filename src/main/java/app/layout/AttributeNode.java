package app.layout;

/**
 * Revision record 416 of an XLSB revision log as SectionParser.readAttribute reads it: two 32-bit
 * values, a visibility (0 or 1, -1 when neither bit is set), three flags, a GUID, an offset and
 * an end offset, and a label.
 */
class AttributeNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    int minValue;

    int maxValue;

    int visibility = -1;

    boolean readOnly;

    boolean isSigned;

    boolean isArray;

    byte[] uuid;

    int offsetA;

    /** The end offset (offsetA plus the stored length). */
    int sizeB;

    private String label;

    AttributeNode(RecordInput owner) {
        super(owner);
    }

    String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
