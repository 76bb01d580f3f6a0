package app.layout;

/**
 * The label entry of a section (record 413), as LabelRecord writes it after the 14-byte entry
 * header: second (the label's name) and then first (its text), each a wide string.
 * SectionParser.readLabel reads the same layout back (its name is second, its text first).
 */
class LabelNode extends Node4 {
    /** Header record type; the section readers dispatch label entries by record id, not by type. */
    int recordType;

    /** The label's text, written after second. */
    String first = "";
    /** The label's name, written first. */
    String second = "";

    /** The entry header's flags 1 and 2 (the revision's accepted and undo-action flags). */
    boolean flagOne;
    boolean flagTwo;

    LabelNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return recordType;
    }
}
