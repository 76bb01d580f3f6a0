package app.layout2;

/**
 * One phrase of a MOBI HUFF/CDIC dictionary: its bytes and whether they are still Huffman
 * compressed (a compressed phrase is decoded once, on first use, and stored back uncompressed).
 */
final class BinaryPayload {
    private final byte[] data;
    private final boolean compressed;

    BinaryPayload(byte[] data, boolean compressed) {
        this.data = data;
        this.compressed = compressed;
    }

    final byte[] getData() {
        return this.data;
    }

    final boolean isCompressed() {
        return this.compressed;
    }
}
