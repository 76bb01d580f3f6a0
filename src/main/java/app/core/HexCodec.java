/*
 * Converts bytes to and from hexadecimal text. Encoding writes two lowercase digits per byte.
 * Decoding accepts digits of either case, ignores whitespace between and around digit pairs, and
 * throws IOException on any other character. Both decode overloads return the number of bytes they
 * write.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class HexCodec implements BaseCodec {
   /**
    * The digits 0 to 9 and a to f in ASCII, indexed by nibble value.
    */
   protected final byte[] HEX_CHARS;
   /**
    * Indexed by ASCII code; holds a nibble value, or -1 for a character that is not a hex digit.
    */
   protected final byte[] decodeTable;

   public HexCodec() {
      this.HEX_CHARS = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
      this.decodeTable = new byte[128];
      this.initTables();
   }

   private static boolean isWhitespace(char c) {
      return c == '\n' || c == '\r' || c == '\t' || c == ' ';
   }

   // Maps ASCII hex digits of either case to their values; -1 marks invalid characters.
   private void initTables() {
      for(int i = 0; i < this.decodeTable.length; ++i) {
         this.decodeTable[i] = -1;
      }

      for(int i = 0; i < this.HEX_CHARS.length; ++i) {
         this.decodeTable[this.HEX_CHARS[i]] = (byte)i;
      }

      // Uppercase A to F copy the values of lowercase a to f, so "AB" and "ab" both decode to
      // 0xAB.
      this.decodeTable[65] = this.decodeTable[97];
      this.decodeTable[66] = this.decodeTable[98];
      this.decodeTable[67] = this.decodeTable[99];
      this.decodeTable[68] = this.decodeTable[100];
      this.decodeTable[69] = this.decodeTable[101];
      this.decodeTable[70] = this.decodeTable[102];
   }

   @Override
   public final int decode(byte[] data, int length, OutputStream out) throws IOException {
      int pos = 0;
      int end;
      // Trims trailing whitespace first, so a closing newline never starts a new digit pair.
      for(end = length; end > 0 && isWhitespace((char)data[end - 1]); --end) {
      }

      int count = 0;
      while(pos < end) {
         while(pos < end && isWhitespace((char)data[pos])) {
            ++pos;
         }

         int next = pos + 1;
         byte high = this.decodeTable[data[pos]];

         // Whitespace may also sit between the two digits of a pair, so "4 1" decodes to the
         // single byte 0x41.
         while(next < end && isWhitespace((char)data[next])) {
            ++next;
         }

         pos = next + 1;
         byte low = this.decodeTable[data[next]];
         // An invalid digit looks up -1, which makes the OR of the two lookups negative.
         if ((high | low) < 0) {
            throw new IOException("invalid characters encountered in Hex data");
         }

         // The high digit supplies the top four bits: 4 and 1 give (4 << 4) | 1 = 0x41.
         out.write(high << 4 | low);
         ++count;
      }

      return count;
   }

   @Override
   public final int decode(String hex, OutputStream out) throws IOException {
      int end;
      for(end = hex.length(); end > 0 && isWhitespace(hex.charAt(end - 1)); --end) {
      }

      int pos = 0;
      int count = 0;
      while(pos < end) {
         while(pos < end && isWhitespace(hex.charAt(pos))) {
            ++pos;
         }

         int next = pos + 1;
         byte high = this.decodeTable[hex.charAt(pos)];

         while(next < end && isWhitespace(hex.charAt(next))) {
            ++next;
         }

         pos = next + 1;
         byte low = this.decodeTable[hex.charAt(next)];
         if ((high | low) < 0) {
            throw new IOException("invalid characters encountered in Hex string");
         }

         out.write(high << 4 | low);
         ++count;
      }

      return count;
   }

   @Override
   public final int encode(byte[] data, int offset, int length, OutputStream out) throws IOException {
      for(int i = offset; i < offset + length; ++i) {
         int value = data[i] & 255;
         // The upper nibble is written first, so 0xAB becomes 'a' then 'b'.
         out.write(this.HEX_CHARS[value >>> 4]);
         out.write(this.HEX_CHARS[value & 15]);
      }

      // Two characters per byte, regardless of the values.
      return length * 2;
   }
}
