package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Wide strings of the binary workbook records: a 32-bit little-endian character count followed by
 * the UTF-16LE characters, 4 + 2n bytes. A count of 0xFFFFFFFF marks a null string.
 */
class StringDecoder {

    /**
     * Reads the string at offset without moving anything. A null marker gives null.
     */
    static String readString(byte[] data, int offset) {
        int count = ByteEncoder.readInt(data, offset);
        if (count == -1) {
            return null;
        }
        if (count == 0) {
            return "";
        }
        return TextDecoder.unicode().decode(data, offset + 4, count * 2);
    }

    /**
     * Reads the string at pos[0] and moves pos[0] past it: 4 + 2n bytes, 4 for a null string.
     */
    static String readPrefixedString(byte[] data, int[] pos) {
        int count = ByteEncoder.readInt(data, pos[0]);
        String result = readString(data, pos[0]);
        pos[0] += 4;
        if (count > 0) {
            pos[0] += count * 2;
        }
        return result;
    }

    /**
     * Writes the count and the characters at offset and returns the offset just past them, so
     * consecutive strings can be written by passing the result on. Null is written as the null
     * marker.
     */
    static int writeString(byte[] data, int offset, String text) {
        if (text == null) {
            System.arraycopy(ByteEncoder.toBytes(-1), 0, data, offset, 4);
            return offset + 4;
        }
        System.arraycopy(ByteEncoder.toBytes(text.length()), 0, data, offset, 4);
        if (text.length() != 0) {
            byte[] chars = TextDecoder.unicode().encode(text);
            System.arraycopy(chars, 0, data, offset + 4, text.length() * 2);
        }
        return offset + 4 + text.length() * 2;
    }
}
