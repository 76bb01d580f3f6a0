/*
 * Writes and reads a variable-length size prefix: a length below 253 takes one byte, otherwise a
 * marker byte is followed by an offset byte or a 16-bit value.
 */
package app.core;

final class LengthCodec {
    static void writeCompactLength(final int length, 
                                   final ByteWriter output) {
        if (length < 253) {
            output.writeByte((byte) length);
        } else if (length <= 253 + 255) {
            output.writeByte((byte) 0xFF);
            output.writeByte((byte) (length - 253));
        } else if (length <= 761) {
            output.writeByte((byte) 0xFE);
            output.writeByte((byte) (length - 506));
        } else {
            output.writeByte((byte) 0xFD);
            output.writeShort(length);
        }
    }

    static int readCompactLength(final DataReader2 input) {
        int size = input.readByte() & 0xFF;
        // Any first byte below 253 is the length itself.
        switch (size) {
            case 253:  // 0xFD
                size = input.readShort() & 0xFFFF;
                break;
            case 254: // 0xFE
                size = (input.readByte() & 0xFF) + 506;
                break;
            case 255: // 0xFF
                size = (input.readByte() & 0xFF) + 253;
                break;
        }
        return size;
    }
}
