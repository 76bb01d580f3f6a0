/*
 * Maps Unicode code points to single WinAnsi bytes and back through one bidirectional table filled
 * once in the static initializer. Conversions that find no entry fall back to '?' (63). As a
 * content handler it writes a /WinAnsiEncoding entry and emits the mapped byte for each code point
 * it can encode.
 */
package app.core;

public final class WinAnsiEncoding extends ContentHandler {
   private static BidirectionalMap charMap;

   /**
    * Masks to 0–255 before the reverse lookup, so byte -128 is looked up as 128 and yields 8364.
    */
   static int toCharCode(byte value) {
      // value gets converted to unsigned int
      // code from charMap
      int code = charMap.reverseValue(value & 255);
      return code != Integer.MIN_VALUE?code:63;
   }

   static boolean hasCharCode(byte value) {
      return charMap.reverseValue(value & 255) != Integer.MIN_VALUE;
   }

   /**
    * Code points with no entry become '?' (63), so the result never shows that a character was
    * lost.
    */
   static byte toByte(int codePoint) {
      // codePoint is a unicode
      int mapped = charMap.forwardValue(codePoint);
      return (byte)(mapped != Integer.MIN_VALUE?mapped:63);
   }

   static boolean isMappableCode(int codePoint) {
      return charMap.forwardValue(codePoint) != Integer.MIN_VALUE;
   }

   /**
    * null is false and an empty string is true; otherwise every code point must be mappable.
    */
   static boolean isMappableString(String text) {
      if (text == null) {
         return false;
      } else {
         CodePointIterator codePoints = new CodePointIterator(text);
         codePoints.iterator();

         while (codePoints.hasNext()) {
            if (!isMappableCode(codePoints.next().intValue())) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Printable ASCII 32–126 and 161–255 except 173 map to themselves. The explicit entries fill
    * slots 128–159, and unlisted slots such as 129 stay unmapped.
    */
   private static void initMap() {
      charMap = new BidirectionalMap();

      for(int code = 32; code <= 126; ++code) {
         charMap.put(code, (int)((byte)code & 255));
      }

      for(int code = 161; code <= 255; ++code) {
         if (code != 173) {
            charMap.put(code, (int)((byte)code & 255));
         }
      }

      charMap.put(8364, 128);
      charMap.put(8218, 130);
      charMap.put(402, 131);
      charMap.put(8222, 132);
      charMap.put(8230, 133);
      charMap.put(8224, 134);
      charMap.put(8225, 135);
      charMap.put(710, 136);
      charMap.put(8240, 137);
      charMap.put(352, 138);
      charMap.put(8249, 139);
      charMap.put(338, 140);
      charMap.put(381, 142);
      charMap.put(8216, 145);
      charMap.put(8217, 146);
      charMap.put(8220, 147);
      charMap.put(8221, 148);
      charMap.put(8226, 149);
      charMap.put(8211, 150);
      charMap.put(8212, 151);
      charMap.put(732, 152);
      charMap.put(8482, 153);
      charMap.put(353, 154);
      charMap.put(8250, 155);
      charMap.put(339, 156);
      charMap.put(382, 158);
      charMap.put(376, 159);
   }

   static int maxCode() {
      return 255;
   }

   static int minCode() {
      return 32;
   }

   public final void beginSection(PdfWriter writer) {
      writer.write(")");
   }

   public final void endSection(PdfWriter writer) {
      writer.write("(");
   }

   public final void finish(PdfWriter writer) {
      writer.writeEntry("/Encoding", "/WinAnsiEncoding");
   }

   /**
    * Unmappable code points write nothing here, whereas toByte on its own would produce '?'.
    */
   public final void writeCommand(int glyphIndex, int codePoint, PdfWriter writer) {
      if (isMappableCode(codePoint)) {
         writer.writeByte(toByte(codePoint));
      }
   }

   static {
      initMap();
   }
}
