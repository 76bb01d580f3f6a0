/*
 * Builds a record of type 4192 with a fixed 10-byte body; encode fills that body with five 2-byte
 * fields from the given object, at offsets 0, 2, 4, 6 and 8.
 */
package app.layout;

import app.text.codec.ByteEncoder;


class FrameHeader extends BiffRecord {
  FrameHeader() {
    setType(4192);
    setLength(10);
    data = new byte[10];
  }

  void encode(ChartFontBasis clip) {
    System.arraycopy(ByteEncoder.toBytes(clip.col), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(clip.row), 0, data, 2, 2);
    System.arraycopy(ByteEncoder.toBytes(clip.colOffset), 0, data, 4, 2);
    System.arraycopy(ByteEncoder.toBytes(clip.rowOffset), 0, data, 6, 2);
    System.arraycopy(ByteEncoder.toBytes(clip.flags), 0, data, 8, 2);
  }
}
