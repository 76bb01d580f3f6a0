package app.layout;

/**
 * Revision record 418 of an XLSB revision log as SectionParser.readModule reads it: after the
 * revision header, a GUID (offset 14) and a 32-bit value (offset 30).
 */
class ModuleNode extends Node4 {
    /** The record type written in the revision header. */
    int recordType;

    /** The GUID, as ByteWriter.readGuid formats it. */
    String guid;

    int value;

    /**
     * The BIFF8 layout SectionParser2.readModule reads: the cell range before the revision header
     * (8 bytes in version-12 logs, a 16-byte RfX otherwise) and the 32-bit value 14 bytes after the
     * header's start.
     */
    CellRange name;
    int size;

    ModuleNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
