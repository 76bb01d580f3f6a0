package app.layout;

/**
 * The GUID reference entry of a section (record 412), as FontInfoRecord writes it: the 14-byte
 * entry header followed by the 16-byte GUID. The section readers set kind 1 for header type 0x2C
 * and kind 0 for any other type; SectionParser.readUuidRef keeps the GUID as uuid.
 */
class Metadata extends Node4 {
    /** 1 for a header of type 0x2C, 0 otherwise. */
    int kind;
    /** The referenced GUID, 16 bytes. */
    byte[] guid = new byte[16];

    Metadata(RecordInput owner) {
        super(owner);
    }

    /** 0x2C for kind 1, the plain entry type 0 otherwise. */
    @Override
    public int getRecordType() {
        return kind == 1 ? 0x2C : 0;
    }
}
