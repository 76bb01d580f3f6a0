package app.core;

/**
 * The header record of a Windows metafile (META_HEADER, 18 bytes): file type, header size in
 * 16-bit words, version, file size in words, the number of objects the object table must hold,
 * the largest record in words, and an unused member count.
 */
final class TextRef {
    private int count;

    /** Reads the header from the reader's current position. */
    final void read(DataReader reader) {
        // type, header size and version
        reader.readShort();
        reader.readShort();
        reader.readShort();
        // file size in words
        reader.readInt();
        count = reader.readShort() & 0xFFFF;
        // largest record in words, then the unused member count
        reader.readInt();
        reader.readShort();
    }

    /** The number of objects (pens, brushes, fonts, ...) the metafile's object table holds. */
    final int getCount() {
        return count;
    }
}
