/*
 * Serializes an item list into a record with sid 1085: a 4-byte count, then for each item a 4-byte
 * id followed by its name written by ByteWriter.writeString.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class EntryListBlock extends BaseRecord {

   EntryListBlock(ItemList7 list) {
      this.sid = 1085;
      int count = list.getCount();
      int size = 4;

      for (int index = 0; index < count; ++index) {
         size += 4;
         Item2 item = list.getItem(index);
         // Reserves the name's length times 2 plus 4 bytes; one item named ab needs 4 + 4 + 8 = 16
         // bytes in all.
         size += item.getName().length() * 2 + 4;
      }

      this.data = new byte[size];
      System.arraycopy(ByteEncoder.toBytes(count), 0, this.data, 0, 4);
      int offset = 4;

      for (int index = 0; index < count; ++index) {
         Item2 item = list.getItem(index);
         System.arraycopy(ByteEncoder.toBytes(item.getId()), 0, this.data, offset, 4);
         offset = ByteWriter.writeString(this.data, offset + 4, item.getName());
      }

   }
}
