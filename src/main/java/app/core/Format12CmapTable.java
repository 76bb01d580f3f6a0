/*
 * Reads and writes a format 12 character-to-glyph mapping. read expands each group of consecutive
 * code points into one sparse-array entry per code point and hands the array to the superclass.
 * writeTo reads the entries back through getRanges() and emits each one as its own group.
 */
package app.core;

final class Format12CmapTable extends SerialRecord {
   public static Format12CmapTable read(DataReader2 input,
         CmapRecord cmap) {
      input.getInput().seek(cmap.getOffset());
      input.readShort(); // Version
      input.readShort(); // Reserved
      input.readInt(); // Length
      int language = input.readInt();
      int groups = input.readInt();
      SparseArray<Integer> entries = new SparseArray<Integer>();
      for (int i = 0; i < groups; i++) {
         int firstChar = input.readInt();
         int lastChar = input.readInt();
         int firstGlid = input.readInt();
         // Check for invalid entries.
         if ((firstChar > lastChar) || (firstChar < 0) || (firstGlid < 0)
               || (lastChar > Character.MAX_CODE_POINT))
            throw new IllegalStateException(
                  "Invalid Format12 'cmap' table entry.");
         // For example, a group with firstChar 0x41, lastChar 0x43 and firstGlid 5 stores 0x41→5,
         // 0x42→6 and 0x43→7.
         for (; firstChar <= lastChar; firstChar++) {
            entries.put(firstChar, firstGlid);
            firstGlid++;
         }
      }
      // Insert a sentinel value.
      entries.put(0xFFFF, 0);

      return new Format12CmapTable(cmap.getPlatformId(), cmap.getEncodingId(),
            entries, language);
   }

   public Format12CmapTable(int platformId, int encodingId,
         SparseArray<Integer> rangeMappings, int language) {
      super(platformId, encodingId, language, rangeMappings);
   }

   @Override
   public final void writeTo(ByteWriter out) {
      out.writeShort(12); // Format
      out.writeShort(0); // Reserved
      // The length is a 16-byte header plus 12 bytes per group, because each entry is written as a
      // group whose start and end are the same code point.
      out.writeInt(16 + 12 * getRanges().size()); // Length
      out.writeInt(getCount()); // Language
      out.writeInt(getRanges().size());
      for (int i = 0; i < getRanges().size(); i++) {
         int startCode = getRanges().keyAt(i);
         int glyphIndex = getRanges().valueAt(i);
         out.writeInt(startCode);
         out.writeInt(startCode);
         out.writeInt(glyphIndex);
      }
   }
}
