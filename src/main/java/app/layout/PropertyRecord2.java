/*
 * Builds a 10-byte record with sid 0x1C1: kind in bytes 0-1, offset in 2-5, first in 6-7 and last
 * in 8-9.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PropertyRecord2 extends BaseRecord {
  PropertyRecord2(PropertySpan methodInfo) {
    sid = 0x1C1;
    data = new byte[10];
    System.arraycopy(ByteEncoder.toBytes(methodInfo.kind), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(methodInfo.offset), 0, data, 2, 4);
    System.arraycopy(ByteEncoder.toBytes(methodInfo.first), 0, data, 6, 2);
    System.arraycopy(ByteEncoder.toBytes(methodInfo.last), 0, data, 8, 2);
  }
}
