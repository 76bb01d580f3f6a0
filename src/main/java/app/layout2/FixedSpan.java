package app.layout2;

/**
 * The header of the first record of a Mobipocket book (a "BOOKMOBI" Palm database): the PalmDOC
 * header (compression, text length, record count and size, encryption), then the "MOBI" header
 * with the file version, and the EXTH block whose entry 121 gives the record where the KF8 part
 * of a combined MOBI/KF8 file starts. All numbers are big-endian.
 */
final class FixedSpan {
    /** "MOBI", the magic of the MOBI header. */
    private static final int MOBI = 0x4D4F4249;
    /** "EXTH", the magic of the extended header. */
    private static final int EXTH = 0x45585448;

    private int fileVersion;
    private int boundaryRecord = -1;

    /**
     * Reads the header from the reader's position (the start of record 0). offset is added to
     * every field position.
     */
    FixedSpan(RecordReader reader, int offset) {
        long start = reader.getInput().getPosition() + offset;
        reader.getInput().seek(start + 16);
        if (reader.readInt() != MOBI) {
            throw new IllegalStateException("No MOBI header.");
        }
        int headerLength = reader.readInt();
        reader.skipBytes(12);
        fileVersion = reader.readInt();
        if (headerLength >= 116) {
            reader.getInput().seek(start + 128);
            int exthFlags = reader.readInt();
            if ((exthFlags & 0x40) != 0) {
                readExtendedHeader(reader, start + 16 + headerLength);
            }
        }
    }

    private void readExtendedHeader(RecordReader reader, long position) {
        reader.getInput().seek(position);
        if (reader.readInt() != EXTH) {
            return;
        }
        reader.readInt();
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            int type = reader.readInt();
            int length = reader.readInt();
            if (length < 8) {
                return;
            }
            if (type == 121 && length >= 12) {
                // The KF8 header record; the "BOUNDARY" record stands right before it.
                boundaryRecord = reader.readInt() - 1;
                reader.skipBytes(length - 12);
            } else {
                reader.skipBytes(length - 8);
            }
        }
    }

    /** The MOBI file version: 8 for a KF8 (AZW3) book, 6 and below for older ones. */
    int getPlotWidth() {
        return fileVersion;
    }

    /** The index of the record that should hold "BOUNDARY" in a combined file, or -1. */
    int getLastRowIndex() {
        return boundaryRecord;
    }
}
