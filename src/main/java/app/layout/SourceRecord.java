package app.layout;

/**
 * Revision record 415 of an XLSB revision log as SectionParser.readClassInfo reads it: the
 * header flags, a 16-bit index, option bits with two 6-bit kinds and two byte values, then twelve
 * wide strings and two length-prefixed blocks. (DocPropsRecord writes the same record from
 * ClassInfoNode under other field names; the two are to be merged once the record's fields are
 * named from the specification.)
 */
class SourceRecord extends Node4 {
    /** The record type written in the revision header (0x22 for a class entry). */
    int recordType = 0x22;

    boolean hasFlagOne;
    boolean hasFlagTwo;

    /** Whether the header's type is 0x22. */
    boolean isClass;

    int parentIndex;

    boolean publicFlag;
    boolean staticFlag;
    boolean finalFlag;
    boolean abstractFlag;

    private byte primaryKind;
    private byte primaryValue;
    boolean primaryEnabled;

    private byte secondaryKind;
    private byte secondaryValue;
    boolean secondaryEnabled;

    String baseName;
    byte[] classBytes;
    String superName;
    String interfaceName;
    String sourceName;
    String innerName;
    String outerName;
    byte[] typeBytes;
    String packageName;
    String moduleName;
    String versionName;
    String docText;
    String docName;

    /**
     * The BIFF8 reading's header values (SectionParser2.readClassInfo): the header's second flags
     * byte (HeaderWriter5.owner), the upper four bits of its first (HeaderWriter5.extra) and the
     * string-flags byte that decides where the first name starts (0: offset 31, else 34).
     */
    int ownerRef;
    int extra;
    byte subType;

    SourceRecord(RecordInput owner) {
        super(owner);
    }

    byte getPrimaryKind() {
        return this.primaryKind;
    }

    void setPrimaryKind(byte primaryKind) {
        this.primaryKind = primaryKind;
    }

    byte getPrimaryValue() {
        return this.primaryValue;
    }

    void setPrimaryValue(byte primaryValue) {
        this.primaryValue = primaryValue;
    }

    byte getSecondaryKind() {
        return this.secondaryKind;
    }

    void setSecondaryKind(byte secondaryKind) {
        this.secondaryKind = secondaryKind;
    }

    byte getSecondaryValue() {
        return this.secondaryValue;
    }

    void setSecondaryValue(byte secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    @Override
    public int getRecordType() {
        return this.recordType;
    }
}
