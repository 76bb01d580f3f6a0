package app.layout2;

import app.core.ByteWriter;

/**
 * One string of a KF8 (MOBI) CNCX record: the XPath selector of a fragment (FieldRecord), written
 * as its byte length in a forward variable-width integer (seven bits per byte, most significant
 * group first, the last byte with its high bit set) followed by the encoded text.
 */
final class PictureEntry extends RenderContext6 {

    /** Encodes the fragment's selector into this entry. */
    final void bind(FieldRecord record) {
        byte[] text = record.encodeXPath();
        writeForward(getRenderer(), text.length);
        getRenderer().writeBytes(text);
    }

    /** The size of the entry in bytes, length prefix included. */
    final int getSize() {
        return getPageCount();
    }

    /** Appends the entry to the writer of the CNCX record (PictureWriter2.write). */
    final void setRenderer(ByteWriter target) {
        applyTo(target);
    }

    /** Writes the value forward-encoded: 200 gives 0x01 0xC8. */
    private static void writeForward(ByteWriter writer, int value) {
        int groups = 1;
        for (int rest = value >>> 7; rest != 0; rest >>>= 7) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (value >>> (7 * i)) & 0x7F;
            if (i == 0) {
                b |= 0x80;
            }
            writer.writeByte((byte) b);
        }
    }
}
