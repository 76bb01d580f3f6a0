/*
 * Fills a 24-byte record of type 652 from header and footer print info. When printer settings
 * exist, bytes 0 to 15 hold paper size, resolution, vertical resolution and copies, four bytes
 * each; bytes 16 and 17 hold the first page number only when page numbering is not automatic.
 * Bytes 18 and 19 hold the option bits, and bytes 20 to 23 are all -1.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class WindowInfoRecord extends BaseRecord {
   WindowInfoRecord(HeaderFooterInfo info) {
      this.sid = 652;
      this.data = new byte[24];
      short options;
      // Options start at 1 for orientation 0 and 0 for other orientations; without printer
      // settings they start at 2 and bytes 0 to 15 stay zero.
      if (info.hasPrinterSettings()) {
         if (info.getOrientation() == 0) {
            options = 1;
         } else {
            options = 0;
         }

         System.arraycopy(ByteEncoder.toBytes(info.getPaperSize()), 0, this.data, 0, 4);
         System.arraycopy(ByteEncoder.toBytes(info.getResolution()), 0, this.data, 4, 4);
         System.arraycopy(ByteEncoder.toBytes(info.getVerticalResolution()), 0, this.data, 8, 4);
         System.arraycopy(ByteEncoder.toBytes(info.getCopies()), 0, this.data, 12, 4);
      } else {
         options = 2;
      }

      if (!info.isAutoPageNumber()) {
         // A manual first page number also sets option bit 16; with automatic numbering bytes 16
         // and 17 stay zero.
         System.arraycopy(ByteEncoder.toBytes(info.getFirstPageNumber()), 0, this.data, 16, 2);
         options |= 16;
      }

      if (info.isBlackAndWhite()) {
         options |= 4;
      }

      if (info.isDraft()) {
         options |= 32;
      }

      // Example: no printer settings, automatic page numbers and draft gives 2|32 = 34.
      System.arraycopy(ByteEncoder.toBytes((int)options), 0, this.data, 18, 2);
      byte firstByte = -1;
      byte secondByte = -1;
      byte thirdByte = -1;
      byte fourthByte = -1;
      byte[] trailer = new byte[]{firstByte, secondByte, thirdByte, fourthByte};
      System.arraycopy(trailer, 0, this.data, 20, 4);
   }
}
