/*
 * Holds a byte array; length() reports zero while the array is null.
 */
package app.layout;

class ByteHolder {
    byte[] data;

    ByteHolder() {
    }

    int length() {
        if (this.data != null) {
            return this.data.length;
        }
        return 0;
    }
}
