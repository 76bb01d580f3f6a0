/*
 * Builds a 24-byte record of type 2192, repeated as 0x90, 0x08 in its first two bytes, holding a
 * color reference, level and cell index at offsets 12, 16 and 20.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FormatRecord2 extends BiffRecord {
  FormatRecord2(CellRef4 entry) {
    setType(2192);
    setLength(24);

    data = new byte[getLength()];
    data[0] = (byte) (0x90 & 0xff);
    data[1] = (byte) (8 & 0xff);

    int colorRef = Bytes.mapColor(entry.getOffset());
    int item = entry.getOffset();
    // Offsets 28 and 29 replace the mapped color.
    switch (item) {
      case 28:
        colorRef = 7;
        break;
      case 29:
        colorRef = 2;
      default:
    }

    System.arraycopy(ByteEncoder.toBytes(colorRef), 0, data, 12, 4);
    System.arraycopy(ByteEncoder.toBytes(entry.getLevel()), 0, data, 16, 4);
    System.arraycopy(ByteEncoder.toBytes(entry.cellIndex), 0, data, 20, 4);
  }
}
