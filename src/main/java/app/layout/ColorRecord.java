package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Eight-byte record holding the three values of an item index.
 */
class ColorRecord extends BiffRecord {

  /**
   * Creates a new ColorRecord Object.
   */
  ColorRecord(ItemIndex index) {
    setType(0x00F8);
    setLength(8);
    data = new byte[getLength()];
    // Only the first two bytes of each encoding are copied. Bytes 4 and 5 stay zero.
    System.arraycopy(ByteEncoder.toBytes(index.slot), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(index.value), 0, data, 2, 2);
    System.arraycopy(ByteEncoder.toBytes(index.flags), 0, data, 6, 2);
  }
}
