/*
 * Plain holder pairing a byte array with start and length fields.
 */
package app.layout;

class ByteSegment {
    int start;
    int length;
    byte[] data;

    ByteSegment() {
    }
}
