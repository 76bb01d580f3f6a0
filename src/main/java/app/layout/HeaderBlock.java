/*
 * Builds a record with sid 217 whose data is a 16-byte header followed by the data of a
 * PropertyRecord made from sb. Up to four column values fill the header, 4 bytes each.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderBlock extends BaseRecord {
 HeaderBlock(int[] columns, ExternalLink sb) {
   this.sid = 217;

   BaseRecord beginRec = new PropertyRecord(sb);
   this.data = new byte[beginRec.data.length + 16];
   // Slots for missing column values stay zero, and any values beyond the fourth are ignored.
   if (columns.length > 0) {
     System.arraycopy(app.text.codec.ByteEncoder.toBytes(columns[0]), 0, this.data, 0, 4);
   }
   if (columns.length > 1) {
     System.arraycopy(app.text.codec.ByteEncoder.toBytes(columns[1]), 0, this.data, 4, 4);
   }
   if (columns.length > 2) {
     System.arraycopy(app.text.codec.ByteEncoder.toBytes(columns[2]), 0, this.data, 8, 4);
   }
   if (columns.length > 3) {
     System.arraycopy(app.text.codec.ByteEncoder.toBytes(columns[3]), 0, this.data, 12, 4);
   }
   System.arraycopy(beginRec.data, 0, this.data, 16, beginRec.data.length);

 }
}
