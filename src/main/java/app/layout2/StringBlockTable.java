/*
 * Holds a list of byte blocks in insertion order, each a string encoded as UTF-16LE, and reads or
 * writes them as one table: three 16-bit header values, the second being the count, then for each
 * string its length in 2-byte units, its bytes and one more 16-bit value.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import app.core.TextEncoding;
import java.util.ArrayList;

final class StringBlockTable {
   private ArrayList<byte[]> blocks = new ArrayList();

   final int count() {
      return this.blocks.size();
   }

   final void addString(String s) {
      this.addBlock(TextEncoding.utf16Le().encode(s));
   }

   /**
    * Seeks to loc and appends the stored strings to any already held; the first and third header
    * values and each trailing value are read and dropped.
    */
   final void readStrings(DataReader r, int loc) {
      r.getStream().seek(loc);
      r.readUnsignedShort();
      int strCount = r.readShort();
      r.readUnsignedShort();

      for(int i = 0; i < strCount; ++i) {
         byte[] key = r.readBytes(r.readShort() * 2);
         r.readUnsignedShort();
         Lists.addAndGetIndex(this.blocks, key);
      }

   }

   /**
    * Writes nothing and returns 0 for an empty table; otherwise it returns the byte count, e.g.
    * the single string "ab" gives 6 header bytes plus 2 + 4 + 2, 14 in total.
    */
   final int writeBlocks(PrimitiveWriter data) {
      int bytesWritten = 0;
      int size = this.blocks.size();
      if (size == 0) {
         return 0;
      } else {
         long start = data.getStream().position();
         data.writeShort((short)-1);
         data.writeLittleEndianShort((short)size);
         data.writeLittleEndianShort((short)2);

         for(int j = 0; j < size; ++j) {
            byte[] b = this.blocks.get(j);
            // The length is in 2-byte units, so a 4-byte block writes 2.
            data.writeLittleEndianShort((short)(b.length / 2));
            data.writeBytes(b);
            data.writeLittleEndianShort((short)1);
         }

         bytesWritten = (int)(data.getStream().position() - start);
         return bytesWritten;
      }
   }

   final String getString(int i) {
      return TextEncoding.utf16Le().decodeBytes(this.getBlock(i));
   }

   final void addBlock(byte[] b) {
      Lists.addAndGetIndex(this.blocks, b);
   }

   final byte[] getBlock(int i) {
      return this.blocks.get(i);
   }
}
