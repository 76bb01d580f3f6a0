/*
 * Serializes a CellEntry as a type-29 record: a 9-byte header followed by 6 bytes for each of its
 * ranges.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

class GroupRecord extends BiffRecord {

  GroupRecord() {
    setType(29);
  }

  void writeGroup(CellEntry group) {
    // Length is 9 + 6 × range count; for example, 2 ranges give 9 + 12 = 21 bytes.
    setLength((short) (3 * 3 + (2 * 3) * group.getRanges().size()));
    data = new byte[getLength()];
    // Header bytes: 0 type, 1–2 row, 3–4 column, 5–6 active index, 7–8 range count; ranges start
    // at offset 9.
    data[0] = group.getType();
    System.arraycopy(ByteEncoder.toBytes(group.getRow()), 0, data, 1, 2);
    System.arraycopy(ByteEncoder.toBytes(group.getColumn()), 0, data, 3, 2);
    System.arraycopy(ByteEncoder.toBytes(group.getActiveIndex()), 0, data, 5, 2);
    ArrayList entries = group.getRanges();
    System.arraycopy(ByteEncoder.toBytes(entries.size()), 0, data, 7, 2);
    int pos = 9;
    for (int i = 0; i < entries.size(); i++) {
      CellRange range = (CellRange) entries.get(i);
      System.arraycopy(ByteEncoder.toBytes(range.firstRow), 0, data, pos, 2);
      pos += 2;
      System.arraycopy(ByteEncoder.toBytes(range.lastRow), 0, data, pos, 2);
      pos += 2;
      // Columns are stored as single bytes, so the casts keep only their low 8 bits.
      data[pos++] = (byte) range.firstColumn;
      data[pos++] = (byte) range.lastColumn;
    }
  }

}
