package app.layout;

/**
 * The document-properties entry of a section (record 415), as DocPropsRecord writes it: the
 * summary strings (title, subject, keywords, author, company; category, comments, hyperlink base,
 * manager, last saved by), the icon and thumbnail blobs, the code page, the state flags and the
 * two option blocks (format code and locale flags; format version and section flags).
 * SectionParser.readClassInfo reads the same 415 layout back.
 */
class ClassInfoNode extends Node4 {
    /** Header record type of a class entry; both section readers test the type for 0x22. */
    int recordType = 0x22;

    String name;
    byte[] iconData;
    String title;
    String subject;
    String keywords;
    String author;
    String company;
    byte[] thumbnail;
    String category;
    String comments;
    String hyperlinkBase;
    String manager;
    String lastSavedBy;

    /** Stored as 16 bits. */
    int codePage;
    boolean readOnly;
    boolean encrypted;
    boolean shared;
    boolean linked;
    boolean hasPreview;
    boolean hasTemplate;

    /** First option block: 6 bits of format code and 8 bits of locale flags. */
    byte formatCode;
    int localeFlags;
    /** Second option block: 6 bits of format version and 8 bits of section flags. */
    byte formatVersion;
    int sectionFlags;

    ClassInfoNode(RecordInput owner) {
        super(owner);
    }

    @Override
    public int getRecordType() {
        return recordType;
    }

    byte getFormatCode() {
        return formatCode;
    }

    int getLocaleFlags() {
        return localeFlags;
    }

    byte getFormatVersion() {
        return formatVersion;
    }

    int getSectionFlags() {
        return sectionFlags;
    }
}
