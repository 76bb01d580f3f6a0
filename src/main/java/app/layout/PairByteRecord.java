/*
 * Two-byte record whose first byte is b; the second stays zero.
 */
package app.layout;

class PairByteRecord extends BiffRecord {
  PairByteRecord(byte b) {
    setType(4197);
    setLength(2);
    data = new byte[2];
    data[0] = b;
  }
}
