/*
 * Fills a fixed 16-byte record of type 520 from a RecordState and a column span; writeRecord
 * leaves bytes 8 to 11 at zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class RecordBuffer extends BiffRecord {
   RecordBuffer() {
      super();
      this.setType(520);
      this.setLength(16);
      this.data = new byte[this.getLength()];
   }

   void writeRecord(RecordState recordState, int firstColumn, int lastColumn) {
      System.arraycopy(ByteEncoder.toBytes(recordState.index), 0, this.data, 0, 2);
      System.arraycopy(ByteEncoder.toBytes(firstColumn), 0, this.data, 2, 2);
      System.arraycopy(ByteEncoder.toBytes(lastColumn), 0, this.data, 4, 2);
      System.arraycopy(ByteEncoder.toBytes(recordState.code), 0, this.data, 6, 2);
      this.data[12] = recordState.flags;
      this.data[13] = 1;
      this.data[14] = (byte)(recordState.status & 0xFF);
      // The low four bits carry bits 8 to 11 of status and the high four come from extFlags. For
      // example, status 0x0312 with extFlags 0xA0 gives byte 14 = 0x12 and byte 15 = 0xA3.
      this.data[15] = (byte)(recordState.extFlags & 240 | recordState.status >> 8 & 15);
   }
}
