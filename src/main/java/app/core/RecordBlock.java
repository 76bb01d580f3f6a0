/*
 * Holds a table of full glyph metric records followed by bare short codes, and reads and writes
 * them in the same order: all records first, then the codes. getRecord fills in entries past the
 * full records by pairing the last record's advance width with the stored code.
 */
package app.core;

final class RecordBlock extends RecordSerializer {
   private GlyphMetric[] records;
   private short[] codes;

   RecordBlock(GlyphMetric[] records, short[] codes) {
      this.records = records;
      this.codes = codes;
   }

   static RecordBlock read(DataReader2 reader, int recordCount, int totalCount) {
      GlyphMetric[] records = new GlyphMetric[recordCount];

      int index;
      for(index = 0; index < recordCount; ++index) {
         records[index] = new GlyphMetric(reader);
      }

      // The code count is the gap between the total and full counts, never negative: recordCount 3
      // with totalCount 5 reads 2 codes, while totalCount 2 reads none.
      index = Math.max(0, totalCount - recordCount);
      short[] codes = new short[index];

      for(int i = 0; i < index; ++i) {
         codes[i] = reader.readUnsignedShort();
      }

      return new RecordBlock(records, codes);
   }

   @Override
   final void writeTo(ByteWriter writer) {
      GlyphMetric[] records = this.records;
      int recordCount = records.length;

      int count;
      for(count = 0; count < recordCount; ++count) {
         GlyphMetric record = records[count];
         record.writeTo(writer);
      }

      short[] codes = this.codes;
      count = codes.length;

      for(int i = 0; i < count; ++i) {
         short code = codes[i];
         writer.writeShort(code);
      }

   }

   final short[] getCodes() {
      return this.codes;
   }

   final GlyphMetric[] getRecords() {
      return this.records;
   }

   final GlyphMetric getRecord(int index) {
      GlyphMetric result;
      if(index < this.records.length) {
         result = this.records[index];
      } else {
         // Past the full records: reuse the last record's first value with the stored code.
         GlyphMetric last = this.records[this.records.length - 1];
         short code = this.codes[index - this.records.length];
         // With 3 records and 2 codes, index 4 uses records[2].advanceWidth with codes[1]; index 5
         // or more throws, as does any index here when records is empty.
         result = new GlyphMetric(last.advanceWidth, code);
      }

      return result;
   }
}
