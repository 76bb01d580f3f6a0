package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The 30-byte record a Word binary file keeps for each comment reference (one item of the
 * comment reference PLCF), plus the 18-byte extended part that follows in its own table
 * (readPageInfo/writePageInfo).
 */
final class FileHeaderRecord implements Visitor2 {
    /** The author's initials; at most 9 characters are stored. */
    String label;

    /** The two 16-bit words after the author index, kept as read (low word first). */
    int encoding;

    /** Index of the author in the author table. */
    int width;

    /** The bookmark tag of the commented range, or -1 when the comment has none. */
    int height = -1;

    /** The date and time of the comment, in the packed Word form (extended part). */
    int dateTime;

    /** 1 for a reply, 0 for a comment that starts a thread (extended part). */
    int pageOffset;

    /** Offset from this record to the parent comment's record, 0 for none (extended part). */
    int pageIndex;

    FileHeaderRecord() {
    }

    /**
     * Reads the 30-byte record: the initials (a 16-bit count and 9 UTF-16 units), the author
     * index, two unused words and the bookmark tag.
     */
    FileHeaderRecord(DataReader reader) {
        int count = reader.readLittleEndianShort();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            char c = (char) reader.readLittleEndianShort();
            if (i < count) {
                initials.append(c);
            }
        }
        this.label = initials.toString();
        this.width = reader.readLittleEndianShort() & 0xFFFF;
        int low = reader.readLittleEndianShort() & 0xFFFF;
        int high = reader.readLittleEndianShort() & 0xFFFF;
        this.encoding = low | (high << 16);
        this.height = reader.readLittleEndianInt();
    }

    @Override
    public void visit(PrimitiveWriter writer) {
        String initials = this.label == null ? "" : this.label;
        int count = Math.min(initials.length(), 9);
        writer.writeLittleEndianShort((short) count);
        for (int i = 0; i < 9; i++) {
            writer.writeLittleEndianShort((short) (i < count ? initials.charAt(i) : 0));
        }
        writer.writeLittleEndianShort((short) this.width);
        writer.writeLittleEndianShort((short) (this.encoding & 0xFFFF));
        writer.writeLittleEndianShort((short) (this.encoding >>> 16));
        writer.writeLittleEndianInt(this.height);
    }

    /**
     * Reads the 18-byte extended part: date and time, 2 bytes of padding, the depth, the parent
     * offset and 4 discarded bytes.
     */
    void readPageInfo(DataReader reader) {
        this.dateTime = reader.readLittleEndianInt();
        reader.readLittleEndianShort();
        this.pageOffset = reader.readLittleEndianInt();
        this.pageIndex = reader.readLittleEndianInt();
        reader.readLittleEndianInt();
    }

    /**
     * Writes the 18-byte extended part in the order readPageInfo reads it.
     */
    void writePageInfo(PrimitiveWriter writer) {
        writer.writeLittleEndianInt(this.dateTime);
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianInt(this.pageOffset);
        writer.writeLittleEndianInt(this.pageIndex);
        writer.writeLittleEndianInt(0);
    }
}
