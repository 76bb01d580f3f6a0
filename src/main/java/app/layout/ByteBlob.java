/*
 * Holds a byte array and hands the same reference back from getData.
 */
package app.layout;

class ByteBlob {
    private byte[] data;

    ByteBlob(byte[] data, Codec codec) {
        this.data = data;
    }

    byte[] getData() {
        return this.data;
    }
}
