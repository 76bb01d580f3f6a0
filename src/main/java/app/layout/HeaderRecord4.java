/*
 * Builds a 4-byte record of type 549 starting as 0, 0, -1, 0; setHeaderFlags overwrites byte 0
 * with the flags and bytes 2 and 3 with the first two bytes ByteEncoder produces for the value,
 * leaving byte 1 as it was.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderRecord4 extends BiffRecord {
   HeaderRecord4() {
      this.setType(549);
      this.setLength(4);
      byte firstByte = 0;
      byte secondByte = 0;
      byte thirdByte = -1;
      byte fourthByte = 0;
      byte[] defaults = new byte[]{firstByte, secondByte, thirdByte, fourthByte};
      this.data = defaults;
   }

   void setHeaderFlags(byte flags, int value) {
      this.data[0] = flags;
      System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 2, 2);
   }
}
