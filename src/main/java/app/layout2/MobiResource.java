package app.layout2;

import app.core.ByteWriter;

/**
 * One resource record of a Mobipocket book: an image, written as its raw bytes, or an embedded
 * font, written as a FONT record (signature, uncompressed size, flags 0 = neither compressed nor
 * obfuscated, offset of the data, no XOR key) followed by the font bytes.
 */
final class MobiResource {
    /** FONT record header: signature and five ints. */
    private static final int FONT_HEADER_SIZE = 24;

    private final byte[] data;
    private final boolean font;

    MobiResource(byte[] data, boolean font) {
        this.data = data;
        this.font = font;
    }

    final boolean isFont() {
        return this.font;
    }

    final byte[] getData() {
        return this.data;
    }

    final void writeTo(ByteWriter writer) {
        if (this.font) {
            writer.writeInt(0x464F4E54); // "FONT"
            writer.writeInt(this.data.length);
            writer.writeInt(0);
            writer.writeInt(FONT_HEADER_SIZE);
            writer.writeInt(0);
            writer.writeInt(0);
        }
        writer.writeBytes(this.data);
    }
}
