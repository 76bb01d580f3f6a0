/*
 * Holds a four-character tag with a checksum, offset and length; read and write use that same
 * field order.
 */
package app.core;

final class TableRecord {
  /**
   * Sums the data as big-endian 32-bit words, letting int overflow wrap; 1 to 3 trailing bytes
   * form a final word padded with zeros, so with length 6 bytes 4 and 5 add (b4 << 24) | (b5 <<
   * 16).
   */
  public static int calcChecksum(byte[] b, int length) {
    int sum = 0;
    int n = length / 4;
    int a = 0;
    for (int count = 0; count < n; ++ count) {
      int b1 = b[a++] & 0xFF;
      int b2 = b[a++] & 0xFF;
      int b3 = b[a++] & 0xFF;
      int b4 = b[a++] & 0xFF;
      int value = (b1 << 24) | (b2 << 16) | (b3 << 8) | (b4 << 0);
      sum += value;
    }
    // remaining bytes are padded with zeros
    if (a < length) {
      int b1 = b[a++] & 0xFF;
      int b2 = a < length ? b[a++] & 0xFF : 0;
      int b3 = a < length ? b[a++] & 0xFF : 0;
      int value = (b1 << 24) | (b2 << 16) | (b3 << 8);
      sum += value;
    }
    return sum;
  }
  public static TableRecord read(DataReader2 r) {
    final TableRecord record = new TableRecord();
    record.tag = new String(r.readChars(4));
    record.checksum = r.readUnsignedInt();
    record.offset = r.readInt();
    record.length = r.readInt();
    return record;
  }
  public String tag;
  public int offset;
  public int length;
  public int checksum;
  public void write(ByteWriter w) {
    for (int t = 0; t < tag.length(); ++ t) {
      w.writeByte((byte)tag.charAt(t));
    }
    w.writeInt(checksum);
    w.writeInt(offset);
    w.writeInt(length);
  }
}
