package app.layout2;

import app.core.DataReader;
import app.core.TextEncoding;

/**
 * Reads the records of the dir stream of a VBA project (MS-OVBA): little-endian values, records
 * made of a 2-byte id, a 4-byte size and the data, and strings in the project's code page (the
 * target encoding) or in UTF-16.
 */
final class StringRecordReader {
    private final DataReader reader;
    private TextEncoding target = TextEncoding.getDefault();

    StringRecordReader(DataReader reader) {
        this.reader = reader;
    }

    /**
     * The encoding of the non-Unicode strings: the code page of the project.
     */
    final TextEncoding getTarget() {
        return this.target;
    }

    final void setTarget(TextEncoding target) {
        this.target = target;
    }

    final short readShort() {
        return this.reader.readShort();
    }

    final short readSignedShort() {
        return this.reader.readShort();
    }

    final int readInt() {
        return this.reader.readInt();
    }

    /**
     * A 4-byte size or count.
     */
    final int readLength() {
        return this.reader.readInt();
    }

    final byte[] readBytes(int count) {
        return this.reader.readBytes(count);
    }

    /**
     * The next 2 bytes as an unsigned value (usually the id of the next record), without moving
     * on.
     */
    final int peekUnsignedShort() {
        long position = this.reader.position();
        int value = this.reader.readUnsignedShort();
        this.reader.getSource().setPosition(position);
        return value;
    }

    /**
     * Skips a record header: the 2-byte id and the 4-byte size.
     */
    final void skipHeader() {
        this.reader.readShort();
        this.reader.readInt();
    }

    /**
     * A record that holds a 4-byte value: the value after the header.
     */
    final int readIntSkipping() {
        this.skipHeader();
        return this.reader.readInt();
    }

    /**
     * A record that holds a 2-byte value: the value after the header.
     */
    final short readShortSkipping() {
        this.skipHeader();
        return this.reader.readShort();
    }

    /**
     * A 4-byte size and that many bytes, decoded in the target encoding.
     */
    final String getString() {
        int size = this.reader.readInt();
        return this.target.decodeBytes(this.reader.readBytes(size));
    }

    /**
     * A record holding a string in the target encoding; id is the id the record is expected to
     * have.
     */
    final String readStringValue(int id) {
        this.reader.readShort();
        return this.getString();
    }

    /**
     * A string stored twice: the record with id in the target encoding, then, when present, the
     * record with unicodeId in UTF-16. The Unicode form wins.
     */
    final String resolveName(int id, int unicodeId) {
        String text = this.readStringValue(id);
        if (this.peekUnsignedShort() == unicodeId) {
            this.reader.readShort();
            int size = this.reader.readInt();
            text = TextEncoding.utf16Le().decodeBytes(this.reader.readBytes(size));
        }
        return text;
    }
}
