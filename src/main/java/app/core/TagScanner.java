/*
 * Scans a byte stream for a resource block and, if its id is 1005, reads two 16.16 fixed-point
 * numbers from it and packs them into one long with PackedPoint.pack. The search, the id check and
 * the padding skip run in that order, and if any of them fails the caller's default is returned.
 * The reader is left wherever scanning stopped.
 */
package app.core;

final class TagScanner {
    private static boolean findSignature(DataReader2 reader) {
        ByteRing window = new ByteRing();
        boolean found = false;
        while (!reader.isEof()) {
            byte b = reader.readByte();
            window.push(b);
            // "8BIM" resource signature
            if (b == 0x4D && window.peekInt() == 0x3842494D) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean skipPadding(DataReader2 reader) {
        // The first byte is consumed without being tested, so a zero there does not end the skip.
        reader.readByte();
        boolean result = false;
        while (!reader.isEof()) {
            if (reader.readByte() == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    static long readValue(DataReader2 reader, long defaultValue) {
        if (!findSignature(reader)) {
            return defaultValue;
        }
        int id = reader.readShort() & 0xFFFF;
        if (id != 1005) {
            return defaultValue;
        }
        if (!skipPadding(reader)) {
            return defaultValue;
        }
        // A four-byte field is read and dropped; the reads between and after the two values are
        // skipped the same way.
        reader.readInt();
        float tc = fixedToFloat(reader.readUnsignedShort(), reader.readUnsignedShort());
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        float tw = fixedToFloat(reader.readUnsignedShort(), reader.readUnsignedShort());
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        return PackedPoint.pack(tc, tw);
    }

    /**
     * Integer part plus the fraction over 65536: 72 and 32768 give 72.5; both parts are unsigned,
     * so results lie from 0 up to just below 65536.
     */
    private static float fixedToFloat(int integer, int fraction) {
        return integer + fraction / 65536f;
    }

}
