package app.layout;

import java.util.ArrayList;

/**
 * A revision record of the XLSB revision log kept by SerializedHeader (record 419, 0x1A3): the
 * flag byte after the revision header (bit 0 enabled, bit 1 set with a link, bit 2 hidden), two
 * counts and the cell ranges it applies to (refs, each written as a 16-byte RfX).
 */
class FunctionDefNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    boolean enabled;

    /** The object the record links to; null for none. */
    Object link;

    boolean hidden;

    /** The count written after the flag byte. */
    int count;

    /** The cell ranges of the record; null or empty for none. */
    ArrayList<CellRange> refs = new ArrayList<CellRange>();

    /** The text SectionParser reads after the counts (the XLSB reader's layout). */
    String name;

    /** The differential format nested in the record; null when absent. */
    BlockBox range;

    /** The format as the BIFF8 record carries it (SectionParser2); null when absent. */
    Options2 options;

    FunctionDefNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
