package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * The encoded properties of one section as the binary document stores them (a SEPX): a 16-bit
 * byte count, then that many bytes of property modifiers. The section table entry that points at
 * it is a ChunkHeader.
 */
final class EncodedSettings {
    private final byte[] bytes;

    EncodedSettings(byte[] bytes) {
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    /**
     * Reads the count and the bytes at the reader's position.
     */
    static EncodedSettings read(DataReader reader) {
        int count = reader.readShort() & 0xFFFF;
        return new EncodedSettings(reader.readBytes(count));
    }

    /** The property modifier bytes, without the count. */
    final byte[] getBytes() {
        return bytes;
    }

    /**
     * Writes the count, then the bytes; the counterpart of read.
     */
    final void writeTo(PrimitiveWriter writer) {
        writer.writeLittleEndianShort((short) bytes.length);
        writer.writeBytes(bytes);
    }
}
