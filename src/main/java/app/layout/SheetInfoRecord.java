/*
 * Builds record 500 from a table: a 2-byte row count, a 2-byte column count, then entries written
 * by ByteWriter from offset 4.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SheetInfoRecord extends BaseRecord {

  SheetInfoRecord(Table table) {
    sid = 500;
    // Each entry reserves 16 bytes; a null entry list leaves only the 8-byte base.
    int entryCount = table.entries == null ? 0 : table.entries.size() * 8 * 2;
    data = new byte[(2 * 4) + entryCount];
    System.arraycopy(ByteEncoder.toBytes(table.rowCount), 0, data, 0, 2);
    System.arraycopy(ByteEncoder.toBytes(table.columnCount), 0, data, 2, 2);
    ByteWriter.writeEntries(table.entries, data, 4);
  }

}
