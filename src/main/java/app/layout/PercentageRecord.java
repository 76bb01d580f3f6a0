/*
 * Builds a two-byte record of type 153 whose value is a percentage scaled by 256 plus a
 * multiplier.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PercentageRecord extends BiffRecord {

   PercentageRecord(double percentage, int multiplier) {
      this.setType(153);
      this.setLength(2);
      this.data = new byte[2];
      // Zero or negative percentages leave both bytes zero.
      if(percentage > 0.0D) {
         byte[] percent;
         if(percentage > 1.0D) {
            // Example: percentage 1.5 with multiplier 0 gives floor(384 + 0.5) = 384.
            percent = ByteEncoder.toBytes((int)Math.floor(percentage * 256.0D + (double)multiplier + 0.5D));
            System.arraycopy(percent, 0, this.data, 0, 2);
         } else {
            // Example: percentage 0.5 with multiplier 0 gives floor(128 + 0.5) = 128.
            percent = ByteEncoder.toBytes((int)Math.floor(percentage * (double)(256 + multiplier) + 0.5D));
            System.arraycopy(percent, 0, this.data, 0, 2);
         }
      }

   }
}
