package app.layout2;

final class ShapeTable {
   private int headerFlags;
   private int dataOffset;
   private StyleFlags2[] entries;

   /**
    * The header must be read before the entries, since the reader advances sequentially.
    */
   ShapeTable(RecordReader reader) {
      this.readHeader(reader);
      this.readEntries(reader);
   }

   private void readEntries(RecordReader reader) {
      // "TAGX" record
      reader.expectRecordId(1413564248);
      int length = reader.readInt32();
      this.dataOffset = reader.readInt32();
      // The length includes a 12-byte prefix and each entry takes 4 bytes, so a length of 28 gives
      // 4 entries.
      int count = (length - 12) / 4;
      this.entries = new StyleFlags2[count];

      for(int index = 0; index < count; ++index) {
         StyleFlags2 shape = new StyleFlags2(reader);
         this.entries[index] = shape;
      }

   }

   private void readHeader(RecordReader reader) {
      // "INDX" record
      reader.expectRecordId(1229866072);
      int headerLength = reader.readInt();
      reader.skipBytes(16);
      this.headerFlags = reader.readInt32();
      reader.skipBytes(28);
      app.core.ByteSink2 output = reader.getInput();
      // Masking widens the 32-bit length to an unsigned long, so a value with the top bit set is
      // not negative. The TAGX record starts right after the header.
      output.setPosition(headerLength & 4294967295L);
   }

   final StyleFlags2[] getEntries() {
      return this.entries;
   }

   final int getDataOffset() {
      return this.dataOffset;
   }

   final int getHeaderFlags() {
      return this.headerFlags;
   }
}
