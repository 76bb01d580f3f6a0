package app.layout2;

/**
 * Reads the variable-width integers of MOBI records: big-endian groups of seven bits per byte.
 */
final class VarIntReader {
    private VarIntReader() {
    }

    /**
     * Reads the integer that ends at index end and is encoded backward, as the sizes of the
     * trailing entries of a text record are: walking back from end, each byte gives seven bits,
     * and the byte with the high bit set is the first (most significant) one. For example the
     * bytes 0x81 0x05 ending at end give 133.
     */
    static long readBackward(byte[] data, int end) {
        long value = 0;
        int shift = 0;
        for (int i = end; i >= 0; i--) {
            int b = data[i] & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if ((b & 0x80) != 0) {
                break;
            }
        }
        return value;
    }
}
