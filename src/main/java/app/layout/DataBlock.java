package app.layout;

import java.nio.charset.StandardCharsets;

/**
 * One 128-byte directory entry of a compound file (MS-CFB 2.6.1), as BlockList keeps and writes
 * them: the entry's name, its object type (0 unused, 1 storage, 2 stream, 5 root storage), its
 * red-black colour (0 red, 1 black), the ids of its left and right siblings and of its child
 * (NO_STREAM when none), its class id, state bits, creation and modification times, the sector
 * its data starts in and its size. A new entry is an unused one, which is what pads the last
 * directory sector.
 */
class DataBlock {

    /** The id that stands for no entry (NOSTREAM). */
    static final long NO_STREAM = 0xFFFFFFFFL;

    String name = "";
    byte type;
    byte color;
    long leftSibling = NO_STREAM;
    long rightSibling = NO_STREAM;
    long child = NO_STREAM;
    byte[] classId = new byte[16];
    int stateBits;
    long creationTime;
    long modifiedTime;
    long startSector;
    long size;

    /** Writes the entry's 128 bytes, little-endian. */
    void writeTo(OutputSink out) {
        // The name is UTF-16LE in a 64-byte field: at most 31 characters and the terminating null.
        String text = this.name == null ? "" : this.name;
        if (text.length() > 31) {
            text = text.substring(0, 31);
        }
        byte[] field = new byte[64];
        byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(chars, 0, field, 0, chars.length);
        out.writeBytes(field);
        // The name length counts the terminating null; an unused entry has none.
        out.writeShort((short) (text.length() == 0 ? 0 : (text.length() + 1) * 2));
        out.writeByte(this.type);
        out.writeByte(this.color);
        out.writeLongAsInt(this.leftSibling);
        out.writeLongAsInt(this.rightSibling);
        out.writeLongAsInt(this.child);
        out.writeBytes(this.classId);
        out.writeInt(this.stateBits);
        out.writeLong(this.creationTime);
        out.writeLong(this.modifiedTime);
        out.writeLongAsInt(this.startSector);
        out.writeLong(this.size);
    }
}
