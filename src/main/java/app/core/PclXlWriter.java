/*
 * Serializes PCL XL binary stream elements onto a ByteSink2: each value is a tag byte followed by
 * its data, and multi-byte numbers go through BitConverter, so their byte order is whatever
 * BitConverter produces. The public methods write single tagged values, value pairs, size-prefixed
 * arrays, embedded data blocks and the stream header, and callers order these calls to build
 * operators and attributes.
 */
package app.core;

final class PclXlWriter {
    private ByteSink2 out;

    PclXlWriter(ByteSink2 buffer) {
        out = buffer;
    }

    private void writeReal(float value) {
        // The raw bits keep NaN payloads unchanged and go through the same BitConverter path as
        // writeUint32.
        int bits = Float.floatToRawIntBits(value);
        byte[] array = BitConverter.intToBytes(bits);
        writeBytes(array, array.length);
    }

    private void writeUint32(int value) {
        byte[] array = BitConverter.intToBytes(value);
        writeBytes(array, array.length);
    }

    private void writeUint16(short value) {
        byte[] array = BitConverter.shortToBytes(value);
        writeBytes(array, array.length);
    }

    private void writeBytes(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            out.writeByte(bytes[i]);
        }
    }

    /**
     * Emits the same bytes as writeUint16; only the name differs.
     */
    private void writeInt16(short value) {
        byte[] array = BitConverter.shortToBytes(value);
        writeBytes(array, array.length);
    }

    private void writeUint16Pair(short first, short second) {
        out.writeByte((byte) 0xD3);
        writeUint16(first);
        writeUint16(second);
    }

    private void writeInt32(int value) {
        byte[] array = BitConverter.intToBytes(value);
        writeBytes(array, array.length);
    }

    /**
     * Writes the given type byte, then the element count as a 0xC1-tagged 16-bit value; counts
     * above 32767 wrap when cast to short.
     */
    private void writeAttributeWithSize(byte attributeId, short length) {
        out.writeByte(attributeId);
        out.writeByte((byte) 0xC1);
        writeInt16(length);
    }

    final void writeEndPage() {
        // These are the same three bytes that startRecord writes, because writeUint16 and
        // writeInt16 emit identical bytes.
        out.writeByte((byte) 0xC3);
        writeUint16((short) 1);
    }

    final void writeAscii(String text) {
        // Each char is cast to a byte, so only its low 8 bits are written, one byte per char.
        for (int i = 0; i < text.length(); i++) {
            out.writeByte((byte) text.charAt(i));
        }
    }

    final void writeByte(byte value) {
        out.writeByte(value);
    }

    /**
     * Writes the ID a raster pattern is defined (PatternDefineID) and then selected (PatternSelectID)
     * under, as an sint16 value. Every pattern uses ID 1, so each definition replaces the last.
     */
    final void startRecord() {
        out.writeByte((byte) 0xC3);
        writeInt16((short) 1);
    }

    final void writeHeader() {
        // Writes one byte, then 14 ASCII characters, then one more byte, 16 bytes in all, which is
        // the amount writeImage adds to its length.
        writeByte((byte) 0x29);
        writeAscii(" ");
        writeAscii("HP-PCL XL;");
        writeAscii("2;");
        writeAscii("0");
        writeByte((byte) 0x0A);
    }

    final void writeAttributeByte(byte attributeId) {
        out.writeByte((byte) 0xF8);
        out.writeByte(attributeId);
    }

    final void writePoint(float x, float y) {
        out.writeByte((byte) 0xD5);
        writeReal(x);
        writeReal(y);
    }

    final void writeRawAttribute(byte attributeId) {
        out.writeByte((byte) 0xC0);
        out.writeByte(attributeId);
    }

    final void writeRawByte(byte value) {
        writeByte(value);
    }

    final void writeAttributeInt16(short value) {
        out.writeByte((byte) 0xC1);
        writeInt16(value);
    }

    final void writeAttributeUint32(int value) {
        out.writeByte((byte) 0xC2);
        writeInt32(value);
    }

    final void writeImage(Buffer2 style) {
        int imageSize = (int) style.getLength();
        writeByte((byte) 0xFA);
        // The length covers the 16-byte header plus the image bytes, so a 100-byte image is
        // announced as 116.
        writeUint32(imageSize + 16);
        writeHeader();
        writeBytes(style.getBuffer(), imageSize);
    }

    final void writeSize(short width, short height) {
        out.writeByte((byte) 0xD1);
        writeInt16(width);
        writeInt16(height);
    }

    final void writeStringAttribute(String value) {
        // The prefix counts chars, which matches the one byte per char that writeAscii emits.
        writeAttributeWithSize((byte) 0xC8, (short) value.length());
        writeAscii(value);
    }

    final void writeShortArray(short[] values) {
        writeAttributeWithSize((byte) 0xC9, (short) values.length);
        for (int i = 0; i < values.length; i++) {
            writeInt16(values[i]);
        }
    }

    final void writeRealPairSingle(long rectangle) {
        // The low 32 bits hold the first float and FloatPacker.getHigh supplies the second; each
        // is passed through Base64Codec3.convert and narrowed to 16 bits before writeSize emits
        // the pair.
        float left = Float.intBitsToFloat((int) rectangle);
        float bottom = FloatPacker.getHigh(rectangle);
        float right = Base64Codec3.convert(left);
        float Fbottom = Base64Codec3.convert(bottom);
        short shortRight = Base64Codec3.toInt16(right);
        short shortBottom = Base64Codec3.toInt16(Fbottom);
        writeSize(shortRight, shortBottom);
    }

    final void writeRealPairDouble(long rectangle) {
        // Unpacks like writeRealPairSingle, except that the second value comes from
        // PackedPoint.getY, the narrowing uses toUint16 and the pair is written under the 0xD3
        // tag.
        float left = Float.intBitsToFloat((int) rectangle);
        float bottom = PackedPoint.getY(rectangle);
        float scaledLeft = Base64Codec3.convert(left);
        float scaledBottom = Base64Codec3.convert(bottom);
        short leftShort = Base64Codec3.toUint16(scaledLeft);
        short bottomShort = Base64Codec3.toUint16(scaledBottom);
        writeUint16Pair(leftShort, bottomShort);
    }

    final void writeByteArray(byte[] bytes) {
        out.writeByte((byte) 0xFA);
        // Writes the count first as a 32-bit value, then each byte; an empty array writes only the
        // tag and a zero count.
        writeUint32(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            writeByte(bytes[i]);
        }
    }

    final void writeByteTriplet(byte[] data) {
        // Always declares 3 elements and writes data[0] to data[2]; a shorter array throws, and a
        // longer one is cut to three bytes.
        writeAttributeWithSize((byte) 0xC8, (short) 3);
        for (int i = 0; i < 3; i++) {
            writeByte(data[i]);
        }
    }

    final void writeRealAttribute(float value) {
        out.writeByte((byte) 0xC5);
        writeReal(value);
    }
}
