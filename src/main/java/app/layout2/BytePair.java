/*
 * Writes two byte arrays in order, then the second array's length as a single trailing byte.
 */
package app.layout2;

import app.core.ByteWriter;

final class BytePair {
    private byte[] first;
    private byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    final void writeTo(ByteWriter byteWriter) {
        byteWriter.writeBytes(this.first);
        byteWriter.writeBytes(this.second);
        // The cast keeps only the low eight bits, so a second array of 300 bytes is written with a
        // length byte of 44.
        byteWriter.writeByte((byte) this.second.length);
    }
}
